/*
 * Holds one part-time job posting as plain fields, each with a getter and a setter that only read
 * or write that field. Ids, counts and timestamps are boxed Integer values that read null until
 * set. The wage is a float, and the coordinates are doubles that read 0.0 when unset. Code that
 * unboxes the Integer fields therefore has to deal with null. PartTimeJobAdapter reads the title,
 * wage, cname, work_time, work_over, keyword, sign and quota to fill a row, and uses getId as the
 * row's item id.
 */
package com.selrivan.qmdgclient.bean;

import com.selrivan.qmdgclient.bean.base.BaseModel;

/**
 * 兼职对象
 */
public class Active extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private Integer id;

	/**
	 * 活动专题组id
	 */
	private Integer gid;

	/**
	 * 所属活动类型ID
	 */
	private Integer cid;

	/**
	 * 发布活动的公司编号
	 */
	private Integer uid;

	/**
	 * 活动主题
	 */
	private String title;

	/**
	 * 兼职费用
	 */
	private float wage;

	/**
	 * 招聘名额
	 */
	private Integer quota;

	/**
	 * 招聘最大名额
	 */
	private Integer quota_max;

	/**
	 * 已报名人数
	 */
	private Integer sign;

	/**
	 * 工作日期
	 */
	private Integer work_time;

	/**
	 * 工作地址
	 */
	private String work_address;

	// 取得物料
	private Integer material_time;
	/**
	 * material_lat and material_lng are primitives and read 0.0 until set. The Integer fields
	 * material_time and material_over read null until set.
	 */
	private String material_address;
	private double material_lat;
	private double material_lng;
	private Integer material_over;
	/**
	 * Shown as-is in the job row's keyword field.
	 */
	private String keyword;
	/**
	 * 报名结束日期
	 */
	private Integer sign_end;

	/**
	 * 招聘详情
	 */
	private String info;

	/**
	 * 注意事项
	 */
	private String remind;

	/**
	 * 添加时间
	 */
	private Integer add_time;

	/**
	 * 浏览次数
	 */
	private Integer views;

	/**
	 * 报名结束时间
	 */
	private Integer week_end;

	/**
	 * A primitive double, so an unset latitude reads 0.0 rather than null.
	 */
	private double lat;

	/**
	 * A primitive double, so an unset longitude reads 0.0 rather than null.
	 */
	private double lng;

	// 多项目活动使用属性
	private Integer status; // 设置：身份设置必须完善（0，未填写信息、1填写信息）

	private Integer state; // 活动对学生的状态

	/**
	 * Shown as the company text in the job row.
	 */
	private String cname; // 公司名字

	/**
	 * Written by both setCompany_icon and setCicon.
	 */
	private String cicon; // 公司头像

	/**
	 * The job row formats this as the end of the work period and keeps only its characters from
	 * index 11 on.
	 */
	private Integer work_over; // 工作结束日期

	/**
	 * Boxed, and PartTimeJobAdapter unboxes it for item ids, so it must be set before the row is
	 * listed.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getGid() {
		return gid;
	}

	public void setGid(Integer gid) {
		this.gid = gid;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returned as a float, which the job row turns into text such as "80.0".
	 */
	public float getWage() {
		return wage;
	}

	public void setWage(float wage) {
		this.wage = wage;
	}

	public Integer getQuota() {
		return quota;
	}

	public void setQuota(Integer quota) {
		this.quota = quota;
	}

	public Integer getQuota_max() {
		return quota_max;
	}

	public void setQuota_max(Integer quota_max) {
		this.quota_max = quota_max;
	}

	public Integer getSign() {
		return sign;
	}

	public void setSign(Integer sign) {
		this.sign = sign;
	}

	/**
	 * The job row formats this timestamp in full as the start of the work period.
	 */
	public Integer getWork_time() {
		return work_time;
	}

	public void setWork_time(Integer work_time) {
		this.work_time = work_time;
	}

	public String getWork_address() {
		return work_address;
	}

	public void setWork_address(String work_address) {
		this.work_address = work_address;
	}

	public Integer getMaterial_time() {
		return material_time;
	}

	public void setMaterial_time(Integer material_time) {
		this.material_time = material_time;
	}

	public String getMaterial_address() {
		return material_address;
	}

	public void setMaterial_address(String material_address) {
		this.material_address = material_address;
	}

	public Integer getSign_end() {
		return sign_end;
	}

	public void setSign_end(Integer sign_end) {
		this.sign_end = sign_end;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}

	public Integer getAdd_time() {
		return add_time;
	}

	public void setAdd_time(Integer add_time) {
		this.add_time = add_time;
	}

	public Integer getViews() {
		return views;
	}

	public void setViews(Integer views) {
		this.views = views;
	}

	public Integer getWeek_end() {
		return week_end;
	}

	public void setWeek_end(Integer week_end) {
		this.week_end = week_end;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCicon() {
		return cicon;
	}

	/**
	 * Writes the same cicon field as setCicon.
	 */
	public void setCompany_icon(String cicon) {
		this.cicon = cicon;
	}

	public Integer getWork_over() {
		return work_over;
	}

	public void setWork_over(Integer work_over) {
		this.work_over = work_over;
	}

	public Integer getMaterial_over() {
		return material_over;
	}

	public void setMaterial_over(Integer material_over) {
		this.material_over = material_over;
	}

	public double getMaterial_lat() {
		return material_lat;
	}

	public void setMaterial_lat(double material_lat) {
		this.material_lat = material_lat;
	}

	public double getMaterial_lng() {
		return material_lng;
	}

	public void setMaterial_lng(double material_lng) {
		this.material_lng = material_lng;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Writes the same cicon field as setCompany_icon.
	 */
	public void setCicon(String cicon) {
		this.cicon = cicon;
	}

}
