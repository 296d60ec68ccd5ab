// Stand-in for the xUtils library (not served): which entity table DbUtils.findAll reads, and its order.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
