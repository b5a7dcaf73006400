package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.yigo.common.def.ControlType;
import com.vellelia.yigo.common.def.DataObjectPrimaryType;
import com.vellelia.yigo.common.def.DefSize;
import com.vellelia.yigo.common.def.FormType;
import com.vellelia.yigo.meta.dataelement.MetaDataElement;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataSource;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableFilter;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;
import com.vellelia.yigo.meta.form.component.control.MetaDict;
import com.vellelia.yigo.meta.form.component.control.properties.MetaDictProperties;
import com.vellelia.yigo.meta.form.component.grid.MetaGrid;
import com.vellelia.yigo.meta.form.component.grid.MetaGridCell;
import com.vellelia.yigo.meta.form.component.grid.MetaGridColumn;
import com.vellelia.yigo.meta.form.component.grid.MetaGridRow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the host platform: reads the metadata of every solution, the XML files under its
 * location (its ignored paths left out), each holding one DataObject, Form, Entry or ExtServices
 * element (see README for their shape). Every table gets the system columns OID, SOID, POID, VERID
 * and DVERID.
 */
final class MetaLoader {
    private static final String[][] SYSTEM_COLUMNS = {{"OID", "Long"}, {"SOID", "Long"}, {"POID", "Long"}, {"VERID", "Integer"}, {"DVERID", "Integer"}};

    private MetaLoader() {
    }

    @SuppressWarnings("unchecked")
    static MetaFactory load(Map<String, Map<String, Object>> solutions) throws Exception {
        MetaFactory factory = new MetaFactory();
        List<Element> forms = new ArrayList<>();
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        for (Map<String, Object> paras : solutions.values()) {
            String base = ((String) paras.get(SpringResourceMultiSolutionMetaResolverFactory.PARA_LOCATION))
                    .replaceFirst("^classpath\\*?:/*", "").replaceFirst("/+$", "");
            List<String> ignores = (List<String>) paras.getOrDefault(SpringResourceMultiSolutionMetaResolverFactory.PARA_IGNORES, List.of());
            for (Resource resource : resolver.getResources("classpath*:/" + base + "/**/*.xml")) {
                String url = resource.getURL().toString();
                if (ignores.contains(url.substring(url.indexOf("/" + base + "/") + 1 + base.length()))) {
                    continue;
                }
                Element root;
                try (InputStream in = resource.getInputStream()) {
                    root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                }
                switch (root.getTagName()) {
                    case "DataObject":
                        factory.addDataObject(dataObject(root));
                        break;
                    case "Form":
                        forms.add(root);
                        break;
                    case "Entry":
                        entries(factory, root, "");
                        break;
                    case "ExtServices":
                        for (Element extService : children(root, "ExtService")) {
                            factory.addExtService(extService.getAttribute("Key"), extService.getAttribute("Class"));
                        }
                        break;
                    default:
                        throw new IllegalArgumentException(url + ": not a DataObject, Form, Entry or ExtServices");
                }
            }
        }
        for (Element form : forms) {
            factory.addMetaForm(form(factory, form));
        }
        return factory;
    }

    private static String attr(Element element, String name, String def) {
        return element.hasAttribute(name) ? element.getAttribute(name) : def;
    }

    private static List<Element> children(Element element, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || tag.equals(node.getNodeName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static MetaColumn column(String key, String caption, String dataType, int length) {
        MetaColumn column = new MetaColumn();
        column.setKey(key);
        column.setCaption(caption);
        column.setDataType(DataTypes.parse(dataType));
        column.setLength(length);
        return column;
    }

    private static MetaDataObject dataObject(Element root) {
        MetaDataObject dataObject = new MetaDataObject();
        dataObject.setKey(root.getAttribute("Key"));
        dataObject.setCaption(attr(root, "Caption", dataObject.getKey()));
        dataObject.setPrimaryType(DataObjectPrimaryType.parse(attr(root, "PrimaryType", "Entity")));
        dataObject.setSecondaryType(Integer.parseInt(attr(root, "SecondaryType", "0")));
        dataObject.setMainTableKey(attr(root, "MainTableKey", null));
        for (Element tableElement : children(root, "Table")) {
            MetaTable table = new MetaTable();
            table.setKey(tableElement.getAttribute("Key"));
            table.setPrimaryKey(attr(tableElement, "PrimaryKey", "OID"));
            table.setCaption(attr(tableElement, "Caption", table.getKey()));
            table.setTableFilter(tableElement.hasAttribute("Filter") ? new MetaTableFilter(tableElement.getAttribute("Filter")) : null);
            for (String[] system : SYSTEM_COLUMNS) {
                table.add(column(system[0], system[0], system[1], 0));
            }
            for (Element c : children(tableElement, "Column")) {
                String key = c.getAttribute("Key");
                table.add(column(key, attr(c, "Caption", key), attr(c, "DataType", "Varchar"), Integer.parseInt(attr(c, "Length", "0"))));
                table.get(table.size() - 1).setDataElement(c.hasAttribute("DataDiffLog") ? new MetaDataElement(Boolean.valueOf(c.getAttribute("DataDiffLog"))) : null);
            }
            dataObject.getTableCollection().add(table);
        }
        dataObject.getTableCollection().forEach(t -> t.setHead(t.getKey().equals(dataObject.getMainTableKey())));
        return dataObject;
    }

    private static MetaForm form(MetaFactory factory, Element root) {
        MetaForm form = new MetaForm();
        form.setKey(root.getAttribute("Key"));
        form.setCaption(attr(root, "Caption", form.getKey()));
        form.setFormType(FormType.parse(attr(root, "FormType", "Entity")));
        if (root.hasAttribute("DataObject")) {
            MetaDataObject dataObject = factory.getDataObject(root.getAttribute("DataObject"));
            if (dataObject == null) {
                throw new IllegalArgumentException("Form " + form.getKey() + ": no data object " + root.getAttribute("DataObject"));
            }
            form.setDataSource(new MetaDataSource(dataObject));
        }
        form.setMidProcess(attr(root, "MidProcess", null));
        for (Element body : children(root, "Body")) {
            for (Element component : children(body, null)) {
                form.getMetaBody().add(component(component));
            }
        }
        return form;
    }

    private static MetaComponent component(Element element) {
        if (!"Grid".equals(element.getTagName())) {
            MetaComponent component = "Dict".equals(element.getTagName()) ? new MetaDict(element.getAttribute("ItemKey")) : new MetaComponent();
            component.setKey(element.getAttribute("Key"));
            component.setCaption(attr(element, "Caption", component.getKey()));
            component.setControlType(ControlType.parse(element.getTagName()));
            component.setDataBinding(binding(element));
            for (Element child : children(element, null)) {
                component.addComponent(component(child));
            }
            return component;
        }
        MetaGrid grid = new MetaGrid();
        grid.setKey(element.getAttribute("Key"));
        grid.setTableKey(attr(element, "TableKey", null));
        for (Element c : children(element, "Column")) {
            MetaGridColumn column = new MetaGridColumn();
            column.setKey(c.getAttribute("Key"));
            column.setCaption(attr(c, "Caption", c.getAttribute("Key")));
            column.setWidth(new DefSize(0, Integer.parseInt(attr(c, "Width", "80"))));
            column.setVisible(attr(c, "Visible", "true"));
            grid.getColumnCollection().add(column);
        }
        for (Element r : children(element, "Row")) {
            MetaGridRow row = new MetaGridRow();
            for (Element c : children(r, "Cell")) {
                MetaGridCell cell = new MetaGridCell();
                cell.setKey(c.getAttribute("Key"));
                cell.setCaption(attr(c, "Caption", c.getAttribute("Key")));
                cell.setCellType(ControlType.parse(attr(c, "CellType", "TextEditor")));
                cell.setProperties(c.hasAttribute("ItemKey") ? new MetaDictProperties(c.getAttribute("ItemKey")) : null);
                cell.setDataBinding(binding(c));
                cell.setHasDataBinding(c.hasAttribute("ColumnKey"));
                row.add(cell);
            }
            grid.getRowCollection().add(row);
        }
        return grid;
    }

    private static void entries(MetaFactory factory, Element entry, String parentPath) {
        String path = parentPath + entry.getAttribute("Key");
        for (Element child : children(entry, null)) {
            if ("Entry".equals(child.getTagName())) {
                entries(factory, child, path + "/");
            } else {
                factory.addMetaEntryItem(path + "/" + child.getAttribute("Key"), new MetaEntryItem(
                        attr(child, "Caption", child.getAttribute("Key")), child.getAttribute("FormKey"), attr(child, "Parameters", "")));
            }
        }
    }

    private static MetaDataBinding binding(Element element) {
        if (!element.hasAttribute("ColumnKey")) {
            return null;
        }
        MetaDataBinding binding = new MetaDataBinding();
        binding.setTableKey(element.getAttribute("TableKey"));
        binding.setColumnKey(element.getAttribute("ColumnKey"));
        return binding;
    }
}
