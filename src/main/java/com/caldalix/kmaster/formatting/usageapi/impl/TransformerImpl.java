/*
 * Runs XSLT stylesheets over DOM documents and returns the result as a new DOM. Compiled
 * stylesheets are kept in a static map keyed by File, so every handler in the process reuses them,
 * and a file is read only the first time it is used. The three-argument form then copies into the
 * result any target elements that the transform did not produce.
 */
package com.caldalix.kmaster.formatting.usageapi.impl;

import com.caldalix.kmaster.formatting.usageapi.Transformer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TransformerImpl   extends BaseDataHandler implements Transformer  {
    public TransformerImpl(DataHandlerImpl dh) {
        super(dh);
    }

    public Document xsltTransform(File xsltFile, Document source){
        Node node = null;
        try {
            node = transform(xsltFile, source);
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
        // A DOMResult created without a node receives a new Document from the transformer, so this
        // cast holds.
        return (Document)node;
    }

    public Document xsltTransform(File xsltFile, Document source, Document target){
        Node node = null;
        try {
            node = transform(xsltFile, source);
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
        // Merges from the target into the result, so missing target elements end up in the
        // returned document.
        mergeElements((Element)target.getFirstChild(),(Element)node.getFirstChild());
        return (Document)node;
    }

    /**
     * Applies the xslt file to the source, caching the compiled transformer per file.
     */
    private Node transform(File xsltFile, Document source)
    throws TransformerException {
        javax.xml.transform.Transformer trans=(javax.xml.transform.Transformer)xsltElements.get(xsltFile);
        if (trans == null){
            Source xslt=new StreamSource(xsltFile);
            trans=transFact.newTransformer(xslt);
            xsltElements.put(xsltFile, trans);
        }
        DOMResult result=new DOMResult();
        Source  xmlSource =new DOMSource(source);
        trans.transform(xmlSource,result);
        return result.getNode();
    }

    /**
     * Copies children of from that have no same-named element in to, recursing into the others.
     */
    private void mergeElements(Element from, Element to){
        // Example: if from has <a/><b/> and to has only <a/>, b is deep-imported and appended,
        // while a is merged recursively. getElementsByTagName searches all descendants, so a
        // same-named element at any depth counts as present.
        for(int i=0;i<(from.getChildNodes()).getLength();i++){
            if (to.getElementsByTagName(from.getChildNodes().item(i).getNodeName()).getLength()==0){
                to.appendChild(
                to.getOwnerDocument().importNode(from.getChildNodes().item(i), true)
                );
            } else {
                mergeElements((Element)from.getChildNodes().item(i),    (Element)to.getElementsByTagName(from.getChildNodes().item(i).getNodeName()).item(0));
            }
        }
        
    }
    /**
     * Shared by all instances and keyed by File, which compares by pathname.
     */
    private static Map xsltElements=new HashMap();
    private static TransformerFactory transFact = TransformerFactory.newInstance();
}
