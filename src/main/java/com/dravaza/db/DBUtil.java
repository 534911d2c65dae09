/*
 * Keeps one shared instance that loads url, user and password from db.properties when the class
 * loads. Each getData call opens a new JDBC connection, reads one column of the first row and
 * closes everything; errors are logged and returned as null.
 */
package com.dravaza.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 網站共用元件
 * 資料庫存取元件(連線設定取自classpath中的db.properties)
 *
 */
public class DBUtil {
	/**
	 * log4j紀錄器
	 */
	protected static Logger log = Logger.getLogger(DBUtil.class);

	/**
	 * 共用實體
	 */
	private static final DBUtil instance = new DBUtil();

	/**
	 * 連線設定(url, user, password)
	 */
	private final Properties config = new Properties();

	private DBUtil() {
		// If the resource is absent, the stream is null and load throws, so config stays empty and
		// every later getData call fails and returns null.
		try (InputStream in = DBUtil.class.getResourceAsStream("/db.properties")) {
			config.load(in);
		} catch (Exception e) {
			log.error("無法讀取db.properties", e);
		}
	}

	/**
	 * 取得共用實體
	 * @return 資料庫存取元件
	 */
	public static DBUtil getInstance() {
		return instance;
	}

	/**
	 * 查詢第一筆資料的指定欄位
	 * @param sql 查詢語法
	 * @param column 欄位名稱
	 * @return 欄位值，查無資料或發生錯誤時為null
	 */
	public String getData(String sql, String column) {
		try (Connection conn = DriverManager.getConnection(config.getProperty("url"), config.getProperty("user"), config.getProperty("password"));
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			// Only the first row is read and any further rows are ignored.
			return rs.next() ? rs.getString(column) : null;
		} catch (Exception e) {
			log.error("查詢失敗:" + sql, e);
			return null;
		}
	}
}
