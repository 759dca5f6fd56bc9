/*
 * OA 服务器替身的种子数据(stubs/data/core.json): 系统、单位、部门、职务与用户.
 */
package oastub;

import java.util.ArrayList;
import java.util.List;

public class Seed {

	public static class User {
		public int id;
		public String account;
		/** 客户端 NewMD5 之后的口令 */
		public String password;
		public String name;
	}

	public List<User> users = new ArrayList<>();

	public User user(int id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}
}
