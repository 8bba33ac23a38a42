package com.caldalix.kmaster.formatting.usageapi;

import java.io.File;

import org.w3c.dom.Document;

/**
 * transform the XML document based on the xsl file
 * only the xslt file and the source xml document are needed
 *
 */
public interface Transformer {
	/**
	 * apply the xslt to the source doc and return the resulting document
	 */
	public Document xsltTransform(File xslFile, Document srcDoc);
	
	/**
	 * apply the xslt to the source doc and then merge the elements of
	 * the target doc that are missing into the result.
	 * the resulting Dom document will be returned
	 */
	public Document xsltTransform(File xslFile, Document srcDoc, Document targetDoc);		
}
