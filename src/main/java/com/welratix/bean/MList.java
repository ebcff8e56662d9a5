/*
 * Data holder for one template item. It carries its group's title and icon address alongside its
 * own title and body text. Fields are public; id has a setter but no getter.
 */
package com.welratix.bean;

/**
 * 模板的一项（二级菜单），对应t_mlist表的一行
 */
public class MList {
	public int id;

	public void setId(int id) {
		this.id = id;
	}

	/** 所属分组名 */
	public String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** 分组图标地址 */
	public String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Stored separately from url; this class never derives one from the other.
	 */
	public String local_url;

	public String getLocal_url() {
		return local_url;
	}

	public void setLocal_url(String local_url) {
		this.local_url = local_url;
	}

	/** 模板标题 */
	public String subMenu;

	public String getSubMenu() {
		return subMenu;
	}

	public void setSubMenu(String subMenu) {
		this.subMenu = subMenu;
	}

	/** 模板正文 */
	public String subMenuContent;

	public String getSubMenuContent() {
		return subMenuContent;
	}

	public void setSubMenuContent(String subMenuContent) {
		this.subMenuContent = subMenuContent;
	}
}
