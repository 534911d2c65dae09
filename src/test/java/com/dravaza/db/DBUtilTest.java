/*
 * Checks that getData yields null both for a query matching no row and for SQL naming an absent
 * table.
 */
package com.dravaza.db;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DBUtilTest {
	@Test
	public void getDataGivesNullWithoutRowOrOnSqlError() {
		DBUtil dbUtil = DBUtil.getInstance();
		assertNull(dbUtil.getData("select * from dvdt_params where dv_param_key='NO_SUCH_KEY'", "dv_param_value"));
		assertNull(dbUtil.getData("select * from no_such_table", "dv_param_value"));
	}
}
