/*
 * Checks that AccessControlManager.getACL combines the rights of every group a user belongs to,
 * for one object id and type. setUp adds ACLREADER to groups 901 and 902 and leaves ACLNOBODY in
 * no group. It then writes grant rows for object 1 and for other objects, types and groups.
 */
package com.torretro.dms.manager;

import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.TestDatabase;
import com.torretro.dms.data.User;
import com.torretro.dms.dataaccess.UserDAO;
import com.torretro.dms.db.DBConnection;
import com.torretro.dms.security.ACL;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AccessControlManagerTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.setUp();
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("INSERT INTO USERS (USERNAME, PASSWORD, REALNAME) VALUES ('ACLREADER', 'x', 'Reader'), "
					+ "('ACLNOBODY', 'x', 'Nobody')");
			st.executeUpdate("INSERT INTO USERGROUPS (GROUPID, GROUPNAME) VALUES (901, 'ACLREADERS'), (902, 'ACLWRITERS'), "
					+ "(903, 'ACLOTHERS')");
			// The cross join with the two-row VALUES table adds ACLREADER to both 901 and 902 in
			// one statement.
			st.executeUpdate("INSERT INTO GROUPMEMBERS (GROUPID, USERID) SELECT G, USERID FROM USERS, "
					+ "(VALUES 901, 902) AS T(G) WHERE USERNAME = 'ACLREADER'");
			// read + checkout from one group, write from another; other objects, types and groups
			// must not count
			st.executeUpdate("INSERT INTO ACCESSCONTROL VALUES (1, 'DC', 901, 17), (1, 'DC', 902, 2), "
					+ "(2, 'DC', 901, 8), (1, 'XX', 901, 4), (1, 'DC', 903, 64)");
		}
	}

	private static ACL acl(String user) throws Exception {
		User u = UserDAO.getInstance().readUserByName(user);
		// Every lookup asks for object 1 of type "DC", the object the relevant grant rows are set
		// against.
		return new AccessControlManager().getACL(1, "DC", u);
	}

	@Test
	void adminGetsEveryBit() throws Exception {
		ACL acl = acl("admin");
		assertEquals(127, acl.getACLValue());
		assertTrue(acl.canRead() && acl.canWrite() && acl.canCreate() && acl.canDelete() && acl.canCheckout()
				&& acl.canCheckin() && acl.canPrint());
	}

	@Test
	void userGetsTheBitsOfHisGroupsOnThatClass() throws Exception {
		ACL acl = acl("ACLREADER");
		assertEquals(ACL.READ | ACL.WRITE | ACL.CHECKOUT, acl.getACLValue());
		assertTrue(acl.canRead() && acl.canWrite() && acl.canCheckout());
		assertFalse(acl.canCreate() || acl.canDelete() || acl.canCheckin() || acl.canPrint());
	}

	@Test
	void userWithoutGrantGetsNothing() throws Exception {
		ACL acl = acl("ACLNOBODY");
		// With no group rows, the rights come out as zero.
		assertEquals(0, acl.getACLValue());
		assertFalse(acl.canRead());
	}
}
