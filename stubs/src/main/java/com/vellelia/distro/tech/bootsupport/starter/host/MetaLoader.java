package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.yigo.common.def.ControlType;
import com.vellelia.yigo.common.def.DataObjectPrimaryType;
import com.vellelia.yigo.common.def.DefSize;
import com.vellelia.yigo.common.def.FormType;
import com.vellelia.yigo.meta.common.MetaBaseScript;
import com.vellelia.yigo.meta.common.MetaMacro;
import com.vellelia.yigo.meta.common.MetaMacroCollection;
import com.vellelia.yigo.meta.commondef.MetaCommonDef;
import com.vellelia.yigo.meta.commondef.MetaOperation;
import com.vellelia.yigo.meta.commondef.MetaOperationCollection;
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
import com.vellelia.yigo.meta.form.component.control.MetaButton;
import com.vellelia.yigo.meta.form.component.control.MetaDataBinding;
import com.vellelia.yigo.meta.form.component.control.MetaDict;
import com.vellelia.yigo.meta.form.component.control.properties.MetaDictProperties;
import com.vellelia.yigo.meta.form.component.control.properties.MetaFilter;
import com.vellelia.yigo.meta.form.component.control.properties.MetaItemFilter;
import com.vellelia.yigo.meta.form.component.control.properties.MetaItemFilterCollection;
import com.vellelia.yigo.meta.form.component.grid.MetaGrid;
import com.vellelia.yigo.meta.form.component.grid.MetaGridCell;
import com.vellelia.yigo.meta.form.component.grid.MetaGridColumn;
import com.vellelia.yigo.meta.form.component.grid.MetaGridRow;
import com.vellelia.yigo.meta.solution.MetaProject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the host platform: reads the metadata of every solution, the XML files under its
 * location (its ignored paths left out), each holding one DataObject, Form, Entry, ExtServices or
 * CommonDef element (see README for their shape). Every table gets the system columns OID, SOID,
 * POID, VERID and DVERID. Each solution is a project of the same name; its forms and CommonDef
 * belong to it.
 */
final class MetaLoader {
    private static final String[][] SYSTEM_COLUMNS = {{"OID", "Long"}, {"SOID", "Long"}, {"POID", "Long"}, {"VERID", "Integer"}, {"DVERID", "Integer"}};

    private MetaLoader() {
    }

    @SuppressWarnings("unchecked")
    static MetaFactory load(Map<String, Map<String, Object>> solutions) throws Exception {
        MetaFactory factory = new MetaFactory();
        Map<Element, MetaProject> forms = new LinkedHashMap<>();
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        for (Map.Entry<String, Map<String, Object>> solution : solutions.entrySet()) {
            Map<String, Object> paras = solution.getValue();
            MetaProject project = new MetaProject(solution.getKey());
            factory.addProject(project);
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
                        forms.put(root, project);
                        break;
                    case "CommonDef":
                        MetaCommonDef commonDef = new MetaCommonDef();
                        macros(root, commonDef.getMacroCollection());
                        factory.setCommonDef(project.getKey(), commonDef);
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
                        throw new IllegalArgumentException(url + ": not a DataObject, Form, Entry, ExtServices or CommonDef");
                }
            }
        }
        for (Map.Entry<Element, MetaProject> form : forms.entrySet()) {
            factory.addMetaForm(form(factory, form.getKey(), form.getValue()));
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
                table.get(table.size() - 1).setDBColumnName(attr(c, "DBColumnName", null));
            }
            dataObject.getTableCollection().add(table);
        }
        dataObject.getTableCollection().forEach(t -> t.setHead(t.getKey().equals(dataObject.getMainTableKey())));
        return dataObject;
    }

    private static MetaForm form(MetaFactory factory, Element root, MetaProject project) {
        MetaForm form = new MetaForm();
        form.setKey(root.getAttribute("Key"));
        form.setProject(project);
        form.setVersion(Integer.valueOf(attr(root, "Version", "0")));
        for (Element operations : children(root, "OperationCollection")) {
            operations(operations, form.getOperationCollection());
        }
        macros(root, form.getMacroCollection());
        form.setOnLoad(script(root, "OnLoad"));
        form.setOnPostShow(script(root, "OnPostShow"));
        form.setOnClose(script(root, "OnClose"));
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

    /**
     * The text of the first child element of that tag, as a script; null without one.
     */
    private static MetaBaseScript script(Element element, String tag) {
        List<Element> found = children(element, tag);
        return found.isEmpty() ? null : new MetaBaseScript(found.get(0).getTextContent().trim());
    }

    private static void macros(Element element, MetaMacroCollection macros) {
        for (Element collection : children(element, "MacroCollection")) {
            for (Element m : children(collection, "Macro")) {
                MetaMacro macro = new MetaMacro();
                macro.setKey(m.getAttribute("Key"));
                macro.setContent(m.getTextContent().trim());
                macros.put(macro.getKey(), macro);
            }
        }
    }

    private static void operations(Element element, MetaOperationCollection operations) {
        for (Element child : children(element, null)) {
            if ("OperationCollection".equals(child.getTagName())) {
                MetaOperationCollection nested = new MetaOperationCollection();
                nested.setKey(child.getAttribute("Key"));
                operations(child, nested);
                operations.add(nested);
            } else {
                MetaOperation operation = new MetaOperation();
                operation.setKey(child.getAttribute("Key"));
                operation.setCaption(attr(child, "Caption", operation.getKey()));
                operation.setEnable(attr(child, "Enable", null));
                operation.setVisible(attr(child, "Visible", null));
                operation.setAction(script(child, "Action"));
                operations.add(operation);
            }
        }
    }

    /**
     * The column a component or cell shows (TableKey, ColumnKey) and the formulas of its value;
     * null without a ColumnKey.
     */
    private static MetaDataBinding binding(Element element) {
        if (!element.hasAttribute("ColumnKey")) {
            return null;
        }
        MetaDataBinding binding = new MetaDataBinding();
        binding.setTableKey(element.getAttribute("TableKey"));
        binding.setColumnKey(element.getAttribute("ColumnKey"));
        binding.setValueChanged(attr(element, "ValueChanged", null));
        binding.setDefaultFormulaValue(attr(element, "DefaultFormulaValue", null));
        binding.setCheckRule(attr(element, "CheckRule", null));
        return binding;
    }

    private static MetaComponent component(Element element) {
        if (!"Grid".equals(element.getTagName())) {
            MetaComponent component = "Button".equals(element.getTagName()) ? new MetaButton()
                    : "Dict".equals(element.getTagName()) ? new MetaDict(element.getAttribute("ItemKey")) : new MetaComponent();
            component.setKey(element.getAttribute("Key"));
            component.setCaption(attr(element, "Caption", component.getKey()));
            component.setControlType(ControlType.parse(element.getTagName()));
            component.setEnable(attr(element, "Enable", null));
            component.setVisible(attr(element, "Visible", null));
            component.setDataBinding(binding(element));
            if (component instanceof MetaButton && element.hasAttribute("OnClick")) {
                ((MetaButton) component).setOnClick(new MetaBaseScript(element.getAttribute("OnClick")));
            }
            for (Element child : children(element, null)) {
                if (!"ItemFilter".equals(child.getTagName())) {
                    component.addComponent(component(child));
                    continue;
                }
                MetaItemFilter itemFilter = new MetaItemFilter();
                for (Element f : children(child, "Filter")) {
                    MetaFilter filter = new MetaFilter();
                    filter.setExpression(attr(f, "Expression", null));
                    filter.setCondition(attr(f, "Condition", null));
                    itemFilter.add(filter);
                }
                if (component.getItemFilters() == null) {
                    component.setItemFilters(new MetaItemFilterCollection());
                }
                component.getItemFilters().add(itemFilter);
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
            column.setEnable(attr(c, "Enable", null));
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
                cell.setEnable(attr(c, "Enable", null));
                if (c.hasAttribute("ColumnKey")) {
                    cell.setDataBinding(binding(c));
                    cell.setHasDataBinding(true);
                }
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
}
