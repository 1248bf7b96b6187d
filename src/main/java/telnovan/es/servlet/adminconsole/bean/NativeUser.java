/*
 * A user record identified by its user name, which serves as the primary key; equals compares that
 * key against any RecordInterface, and dup returns a copy built from fresh String instances of
 * both names.
 */
package telnovan.es.servlet.adminconsole.bean;

import telnovan.es.db.RecordInterface;

public class NativeUser implements RecordInterface {

  protected String userName = "";
  protected String fullName = "";

  public String getPrimaryKey() {
    return this.userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return this.userName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public String getFullName() {
    return this.fullName;
  }

  public RecordInterface dup() {
    NativeUser user = new NativeUser();
    user.setUserName(new String(this.userName));
    user.setFullName(new String(this.fullName));

    return user;
  }

  public boolean equals(Object object) {
    boolean result = false;

    if (object instanceof RecordInterface) {
      String thisKey = this.getPrimaryKey();
      String objectKey = ((RecordInterface) object).getPrimaryKey();

      // Two null keys match, a null key never matches a non-null one, and the other object's
      // concrete class is not checked.
      if ((null == objectKey && null == thisKey) || (null != thisKey && thisKey.equals(objectKey))) {
        result = true;
      }
    }

    return result;
  }

}
