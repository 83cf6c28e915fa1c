/*
 * Kinds of source an AudioPlayer can hold; NONE until a setDataSource call succeeds.
 */
package com.mivorio.dev260045.app448077;

public enum DataSourceType {

	NONE, FILE_DESCRIPTOR, PATH_OR_URL, CONTENT_URI

}
