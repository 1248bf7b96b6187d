/*
 * Maps between two user-facing levels, READ and WRITE, and the request-method permission names the
 * rest of the system stores, in both directions. The static block fills three shared vectors once,
 * when the class loads. translateToPermissions expands each level into its whole group.
 * translateFromPermissions grants a level only when every name of its group is present. Both pass
 * their result vector to vectorToStringArray.
 */
package telnovan.es.servlet.util;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * This class <code>AclUtil</code> is used to translate the current 
 * set of ACLs that we use with the ones that we have in our app. The
 * reason being, that they are more general then ours and so we
 * have Read and Write, while they have get, put, browse... 
 */
public class AclUtil {

	/** Index for read in our ACLs */
	public static final String READ = "READ";
	
	/** Index for write in our ACLs */
	public static final String WRITE = "WRITE";
	
	/**
	 * These vectors are public and mutable, and every translation reads them, so adding a name to
	 * a group changes both directions at once.
	 */
	public static final Vector READPERMISSIONS = new Vector();
	public static final Vector WRITEPERMISSIONS = new Vector();
	public static final Vector DISPLAYPERMISSIONS = new Vector();

	static {
		// set up our read "alias" for the real permissions
		READPERMISSIONS.add("GET");
		READPERMISSIONS.add("HEAD");
		READPERMISSIONS.add("BROWSE");
		// POST counts as a read permission here, so granting READ also grants POST, and a list
		// that lacks POST never maps back to READ.
		READPERMISSIONS.add("POST");
		// set up our write "alias" for the real permissions
		WRITEPERMISSIONS.add("PUT");
		WRITEPERMISSIONS.add("DELETE");
		DISPLAYPERMISSIONS.add(READ);
		DISPLAYPERMISSIONS.add(WRITE);
	}
	
	/** returns the permissions AclUtil may react to*/
	public static Vector getDisplayPermissions() {
		// The shared vector itself is returned, so a caller that changes it changes the list for
		// every later caller.
		return DISPLAYPERMISSIONS;
	}
	
	
	/**
	 * This is used to translate the permissions the user 
	 * knows...READ & WRITE into the permissions that the system
	 * uses 
	 */
	public static String[] translateToPermissions(String[] newPermissions) {
		
		// set up a vector to store the translated permissions
		Vector resultArray = new Vector();
		// get the permissions we are adding
		List newPerms = Arrays.asList(newPermissions);
		
		// if the user should be allowed to read, give him read privileges
		if (newPerms.contains(READ)) {
			// For example, {"READ","WRITE"} yields GET, HEAD, BROWSE, POST, PUT, DELETE in that
			// order. Names other than READ and WRITE are ignored, and matching is case-sensitive.
			resultArray.addAll(READPERMISSIONS);
		}
		// if the user should be allowed to write, give him write privileges
		if (newPerms.contains(WRITE)) {
			resultArray.addAll(WRITEPERMISSIONS);
		}
		
		// add none if the vector is empty, means the user has no rights
		if (resultArray.isEmpty()) {
			// An empty or unrecognised input such as {} or {"read"} yields the single entry NONE
			// rather than an empty array.
			resultArray.add("NONE");
		}

		return vectorToStringArray(resultArray);
	}
	
	/**
	 * This is used to translate from the permissions that the system
	 * uses into the permissions the user knows...READ & WRITE
	 */
	public static String[] translateFromPermissions(String[] oldPermissions) {
		Vector resultArray = new Vector();
		// get the permissions we are translating
		List oldPerms = Arrays.asList(oldPermissions);
		
		// if the user is allowed to read give him read permission
		if( oldPerms.containsAll(READPERMISSIONS) ) {
			// containsAll needs the whole group: {"GET","HEAD","BROWSE"} gives nothing, while
			// adding POST gives {"READ"}. Extra names are ignored, and an input of {"NONE"} gives
			// an empty array.
			resultArray.add(READ);
		} 
		// if the user is allowed to write give him the write perms
		if( oldPerms.containsAll(WRITEPERMISSIONS) ) {
			resultArray.add(WRITE);			
		}

		return vectorToStringArray(resultArray);
	}

	/**
	 * This is used to convert a Vector to a String Array the old
	 * fashioned way
	 */
	protected static String[] vectorToStringArray(Vector permissions) {
		
		if( (null == permissions) || (permissions.size() == 0)) {
			// Both null and an empty vector give a zero-length array, never null.
			return new String[] {};
		}
		
		String[] permissionsArray;
		permissionsArray = new String[permissions.size()];
		// copyInto throws ArrayStoreException if the vector holds anything other than Strings.
		permissions.copyInto(permissionsArray);
		return permissionsArray;		
	}
}
