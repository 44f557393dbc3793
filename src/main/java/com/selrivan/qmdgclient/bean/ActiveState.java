/*
 * Lists the steps of a job as seen by one user, with ids 0 to 13, each paired with its display
 * text. getStateById turns a stored int id back into a constant.
 */
package com.selrivan.qmdgclient.bean;

// 每个兼职详情的对用户状态
public enum ActiveState {

	NOAPPLY(0, "立即报名"), APPLY(1, "报名申请中"), REFUSE(2, "报名被拒绝"), MATERIAL(3,
			"报名成功，等待领取物料"), MATERIALOK(4, "领取物料成功，点击申请开工"), APPLYWORK(5, "申请开工中"), WORKREFUSE(
			6, "拒绝开工,重新申请"), WORKING(7, "同意开工，工作中"), APPLYWORKOVER(8, "申请结束工作中"), WORKOVERREFUSE(
			9, "拒绝结束工作,重新申请"), PAYING(10, "工作结束，等待支付"), SUCCESS(11, "支付完成，任务结束"), BREACH(
			12, "违约"), 
			HAVEWORK(13, "当天已有工作");

	private String name;
	private int id;

	ActiveState(int id, String name) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Checks ids 1 to 13 in turn and falls back to NOAPPLY. For example, 12 gives BREACH, while 0
	 * or 99 gives NOAPPLY.
	 */
	public static ActiveState getStateById(int id) {
		ActiveState state = id == APPLY.getId() ? APPLY : id == REFUSE.getId() ? REFUSE
				: id == MATERIAL.getId() ? MATERIAL : id == MATERIALOK.getId() ? MATERIALOK
						: id == APPLYWORK.getId() ? APPLYWORK : id == WORKREFUSE.getId() ? WORKREFUSE
								: id == WORKING.getId() ? WORKING
										: id == APPLYWORKOVER.getId() ? APPLYWORKOVER
												: id == WORKOVERREFUSE.getId() ? WORKOVERREFUSE
														: id == PAYING.getId() ? PAYING
																: id == SUCCESS.getId() ? SUCCESS
																		: id == BREACH.getId() ? BREACH : id == HAVEWORK.getId() ? HAVEWORK : NOAPPLY;

		return state;
	}

	public int getId() {
		return id;
	}

	/**
	 * Enum constants are shared, so changing an id here changes it for every caller, including the
	 * matching in getStateById.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
