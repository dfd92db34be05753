/*
 * Defines a plain enum of seven bill format constants with no fields or behavior.
 */
package it.zalvodex.surfermobile.framework.storage;

public enum BillFormat {
	Original,SdiHtml,SdiPdf,AssoHtml,AssoPdf,AssoHtmlEx,AssoPdfEx
}
