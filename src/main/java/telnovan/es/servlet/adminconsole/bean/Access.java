/*
 * Collects a name and a comma-separated permission string: addPermission appends one entry at a
 * time and ignores null, while setPermissionList replaces the whole list at once.
 */
package telnovan.es.servlet.adminconsole.bean;

public class Access {
  
  protected String name = "";
  protected StringBuffer permissionList = new StringBuffer();

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void addPermission(String permission) {
    if (null == permission) {
      return;
    }

    // A comma goes only between entries, so adding "read" then "write" gives "read,write".
    if (this.permissionList.length() > 0) {
      this.permissionList.append(",");
    }
    
    this.permissionList.append(permission);
  }

  public void setPermissionList(String permissionList) {
    this.permissionList = new StringBuffer(permissionList);
  }

  public String getPermissionList() {
    return this.permissionList.toString();
  }
  
}
