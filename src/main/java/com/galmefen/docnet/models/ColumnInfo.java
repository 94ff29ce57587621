package com.galmefen.docnet.models;

import java.io.Serializable;

/**
 * A column of a document registry.
 */
public class ColumnInfo implements Serializable {
	private static final long serialVersionUID = 464897706L;
}
