/*
 * Holds a document registry as a list of columns and a list of DocumentInfo rows; both start
 * empty, and the setters replace the whole list.
 */
package com.galmefen.docnet.models;

import java.util.ArrayList;

// реестр документов: столбцы и строки
public class DocumentRegistryInfo {
	private ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	private ArrayList<DocumentInfo> rows = new ArrayList<DocumentInfo>();

	public ArrayList<ColumnInfo> getColumns() {
		return columns;
	}

	public ArrayList<DocumentInfo> getRows() {
		return rows;
	}

	public void setColumns(ArrayList<ColumnInfo> columns) {
		this.columns = columns;
	}

	public void setRows(ArrayList<DocumentInfo> rows) {
		this.rows = rows;
	}

}
