/*
 * OA 服务器替身的种子数据(stubs/data/core.json): 地区、系统、单位、部门、职务、职级与用户.
 */
package oastub;

import java.util.ArrayList;
import java.util.List;

public class Seed {

	public static class District {
		public long id;
		public String name;
		/** 上级地区, -1 为顶级 */
		public long superId = -1;
	}

	public static class Sys {
		public long id;
		public String name;
		/** 网站地址(WebServerPath) */
		public String site;
		/** 开通的模块, 如 "1,2,3" */
		public String modules;
		public long districtId;
		public boolean hasYXT;
	}

	public static class Unit {
		public int id;
		public String name;
		/** 上级单位, -1 为顶级 */
		public int superId = -1;
	}

	public static class Department {
		public int id;
		public int unitId;
		/** 上级部门, -1 为单位下的顶级 */
		public int superId = -1;
		public String name;
		public String encoding;
	}

	public static class JobRank {
		public int id;
		public String name;
	}

	public static class Job {
		public int id;
		public String name;
		public int jobRankId;
	}

	public static class User {
		public int id;
		public String account;
		/** 客户端 NewMD5 之后的口令 */
		public String password;
		public String name;
		public String sex;
		public int unitId;
		public int departmentId;
		public int jobId;
		public String number;
		public String telephone;
		public String phone;
		public String mail;
		public String entryTime;
		/** 照片相对文件根目录(1005)的路径, 如 Picture/1.png */
		public String photo;
		public int nationId;
		public String nation;
		public int degreeId;
		public String degree;
		public int partyId;
		public String party;
		/** 拥有的权限码, 如 212001 */
		public List<Integer> authorities = new ArrayList<>();
	}

	/** 地址列表中的版本号(与 APK 的 versionCode 比较) */
	public int versionCode;
	/** 更新说明, 相对 Global.baseUrl */
	public String updateMessageUrl;
	public List<District> districts = new ArrayList<>();
	public List<Sys> systems = new ArrayList<>();
	public List<Unit> units = new ArrayList<>();
	public List<Department> departments = new ArrayList<>();
	public List<JobRank> jobRanks = new ArrayList<>();
	public List<Job> jobs = new ArrayList<>();
	public List<User> users = new ArrayList<>();

	public User user(int id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	public User userByAccount(String account) {
		for (User u : users)
			if (u.account.equals(account))
				return u;
		return null;
	}

	public Department department(int id) {
		for (Department d : departments)
			if (d.id == id)
				return d;
		return null;
	}

	public Unit unit(int id) {
		for (Unit u : units)
			if (u.id == id)
				return u;
		return null;
	}

	public JobRank jobRank(int id) {
		for (JobRank r : jobRanks)
			if (r.id == id)
				return r;
		return null;
	}

	public Job job(int id) {
		for (Job j : jobs)
			if (j.id == id)
				return j;
		return null;
	}
}
