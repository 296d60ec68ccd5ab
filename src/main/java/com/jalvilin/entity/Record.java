/*
 * Mutable bean for one usage row; adid is stored as text, and type can be set but has no getter.
 */
package com.jalvilin.entity;

/**
 * 一条应用使用记录（tb_record）：广告ID、使用次数和类型
 */
public class Record {
	public String adid;
	public int record;
	public int type;

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

	public void setType(int type) {
		this.type = type;
	}
}
