/*
 * Mutable bean for an archive listing result that holds paging, an id, a name, a breadcrumb trail
 * and a programs container. It implements CommonParser.IXMLObject so it can be used as that
 * parser's object type. It also implements Serializable, which means Java serialization needs
 * every non-null field value, Paging included, to be serializable too.
 */
package com.garlavo.android.nfl.library.bean.network;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

public class ArchiveResult implements CommonParser.IXMLObject, Serializable {

	private static final long serialVersionUID = -6643838058265401763L;

	private Paging paging;

	private String id;

	private String name;

	private BreadCrumb breadCrumb;

	private Programs programs;

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	public Paging getPaging() {
		return paging;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBreadCrumb(BreadCrumb breadCrumb) {
		this.breadCrumb = breadCrumb;
	}

	public BreadCrumb getBreadCrumb() {
		return breadCrumb;
	}

	public void setPrograms(Programs programs) {
		this.programs = programs;
	}

	public Programs getPrograms() {
		return programs;
	}

	@Override
	public String toString() {
		// The prefix printed is "Result". Nested objects print through their own toString, so
		// BreadCrumb and Programs expand their arrays element by element.
		return "Result [paging=" + paging + ", id=" + id + ", name=" + name + ", breadCrumb=" + breadCrumb
				+ ", programs=" + programs + "]";
	}
}
