/*
 * Stand-in for the maker's record-layout library, which cannot be had. Written from this project's
 * callers only: a fixed-column record layout read from an XML definition of this form
 *   <fixed-column-layout id="..." name="..." length="3339">
 *       <field name="..." start="1" end="1" naaccr-item-num="10" long-label="...">
 *           <field .../>   (optional sub-fields, absolute columns)
 *       </field>
 *   </fixed-column-layout>
 */
package com.brasavia.layout.record.fixed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.brasavia.layout.Layout;

/**
 * A layout of fixed-width records.
 */
public class FixedColumnsLayout implements Layout {

    private final String _layoutId;
    private final int _layoutLineLength;
    private final List<FixedColumnsField> _fields = new ArrayList<>();

    /**
     * Reads the layout from its XML definition.
     * @param xmlDefinition location of the definition
     * @throws IOException when the definition is missing or unreadable
     */
    public FixedColumnsLayout(URL xmlDefinition) throws IOException {
        if (xmlDefinition == null)
            throw new IOException("Layout definition not found");
        Element root;
        try (InputStream is = xmlDefinition.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
        }
        catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Invalid layout definition " + xmlDefinition + ": " + e.getMessage(), e);
        }
        _layoutId = root.getAttribute("id");
        _layoutLineLength = Integer.parseInt(root.getAttribute("length"));
        readFields(root, _fields);
        Collections.sort(_fields, (f1, f2) -> f1.getStart().compareTo(f2.getStart()));
    }

    private void readFields(Element parent, List<FixedColumnsField> target) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !"field".equals(n.getNodeName()))
                continue;
            Element e = (Element)n;
            String num = e.getAttribute("naaccr-item-num");
            FixedColumnsField field = new FixedColumnsField(e.getAttribute("name"), e.getAttribute("long-label"), Integer.valueOf(e.getAttribute("start")),
                    Integer.valueOf(e.getAttribute("end")), num.isEmpty() ? null : Integer.valueOf(num));
            readFields(e, field.getSubFields());
            target.add(field);
        }
    }

    @Override
    public String getLayoutId() {
        return _layoutId;
    }

    /**
     * @return the number of characters of one record
     */
    public int getLayoutLineLength() {
        return _layoutLineLength;
    }

    /**
     * @return the top-level fields, in column order
     */
    public List<FixedColumnsField> getAllFields() {
        return _fields;
    }

    /**
     * @param name field name, searched among the fields and their sub-fields
     * @return the field, null when the layout has none of that name
     */
    public FixedColumnsField getFieldByName(String name) {
        for (FixedColumnsField field : _fields) {
            if (field.getName().equals(name))
                return field;
            for (FixedColumnsField sub : field.getSubFields())
                if (sub.getName().equals(name))
                    return sub;
        }
        return null;
    }
}
