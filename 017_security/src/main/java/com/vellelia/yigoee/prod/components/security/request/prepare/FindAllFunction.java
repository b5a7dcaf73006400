/*
 * Walks the metadata of every form in every project, parses each property that holds a formula,
 * and records each function call the walk reaches. Macros found in the form, project or solution
 * definitions are recorded too, and their bodies are usually walked as well. startCollection loads
 * the stored form versions, runs the walk, and then calls FunctionDBUtil.writeToDB. A form is
 * skipped when its cached version is not older than its current one. A shared Stack of strings
 * carries a breadcrumb path down the recursive calls, and each push is matched by a pop on the way
 * back. exec walks each parsed tree by dispatching on the grammar rule index.
 */
package com.vellelia.yigoee.prod.components.security.request.prepare;

import com.vellelia.yes.mid.cmd.richdocument.strut.IDLookup;
import com.vellelia.yes.parser.Item;
import com.vellelia.yes.parser.Parser;
import com.vellelia.yes.parser.Rule;
import com.vellelia.yes.parser.SyntaxTree;
import com.vellelia.yes.util.RefParameter;
import com.vellelia.yigo.meta.base.KeyPairCompositeObject;
import com.vellelia.yigo.meta.common.MetaBaseScript;
import com.vellelia.yigo.meta.common.MetaMacro;
import com.vellelia.yigo.meta.common.MetaMacroCollection;
import com.vellelia.yigo.meta.commondef.MetaCommonDef;
import com.vellelia.yigo.meta.commondef.MetaOperation;
import com.vellelia.yigo.meta.commondef.MetaOperationCollection;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormProfile;
import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.meta.form.component.control.MetaButton;
import com.vellelia.yigo.meta.form.component.control.properties.MetaFilter;
import com.vellelia.yigo.meta.form.component.control.properties.MetaItemFilter;
import com.vellelia.yigo.meta.form.component.control.properties.MetaItemFilterCollection;
import com.vellelia.yigo.meta.form.component.grid.MetaGridCell;
import com.vellelia.yigo.meta.form.component.grid.MetaGridColumn;
import com.vellelia.yigo.meta.solution.MetaProject;
import com.vellelia.yigo.parser.IEvalContext;
import com.vellelia.yigoee.prod.components.security.context.EventContext;
import com.vellelia.yigoee.prod.components.security.def.Event;
import com.vellelia.yigoee.prod.components.security.def.FunctionType;
import com.vellelia.yigoee.prod.components.security.def.OptType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindAllFunction {

	private static final Logger logger = LoggerFactory.getLogger(FindAllFunction.class);

	/**
	 * One global factory shared by all static methods; it supplies project keys, form profiles,
	 * forms and common definitions.
	 */
	private static final IMetaFactory metaFactory = MetaFactory.getGlobalInstance();

	/**
	 * 开始收集公式
	 * 
	 * @throws Throwable
	 */
	public static void startCollection() throws Throwable {
		// Versions are loaded before the walk because cacheExpiration compares each form against
		// this map.
		Map<String, Integer> formVersionCacheMap = FunctionDBUtil.readFormVersionFromDB();
		collectFormula(formVersionCacheMap);
		// Runs only after every project and form has been walked.
		FunctionDBUtil.writeToDB();

	}

	/**
	 * 收集公式
	 * 
	 * @param formVersionCacheMap
	 * @throws Throwable
	 */
	private static void collectFormula(Map<String, Integer> formVersionCacheMap) throws Throwable {
		// Breadcrumb shared by the whole walk. Its depth grows as project, form, field, property,
		// formula text, macro location and macro key are pushed. Each callee must pop exactly what
		// it pushed, or later log lines and records get the wrong path.
		Stack<String> path = new Stack<>();
		for (String projectKey : metaFactory.getProjectKeys()) {
			MetaProject metaProject = metaFactory.getMetaProject(projectKey);
			// Pushed once per project and popped after its forms, so the project key sits at the
			// bottom of the path for every record made under it.
			path.add(projectKey);
			for (MetaFormProfile metaFormProfile : metaFactory.getMetaFormList()) {
				// 排除掉formType为8的表单
				if (metaFormProfile.getProject() != metaProject || metaFormProfile.getFormType() == 8) {
					// Projects are compared by reference, so a profile counts only when the
					// factory returns the same project instance. Skipped profiles leave the path
					// untouched because nothing has been pushed yet.
					continue;
				}
				String formKey = metaFormProfile.getKey();
				// Pushed before the version check and popped at the end of the loop body, whether
				// or not the form is walked.
				path.add(formKey);
				// meta form 不一定和metaFormProfile对应，如果meta改变了，就会存在不对应
				MetaForm metaForm = metaFactory.getMetaForm(formKey);

				// Example: cached 3 and current 5 gives true, so the form is walked; cached 5 and
				// current 5 gives false.
				boolean isCacheExpiration = cacheExpiration(formVersionCacheMap, formKey, metaForm);
				// 以MetaForm的FormType为准
				if (metaForm.getFormType().intValue() != 8 && isCacheExpiration) {
					collectFieldFormula(metaForm, path);
					collectScriptFormula(metaForm, path);
					MetaOperationCollection metaOperations = metaForm.getOperationCollection();
					collectOperationsFormula(metaForm, metaOperations, path);
				}
				// Matches the form-key push so the next form starts at project depth.
				path.pop();
			}
			path.pop();
		}
	}

	/**
	 * 
	 * @param formVersionCacheMap
	 * @param formKey
	 * @param metaForm
	 * @return
	 */
	private static boolean cacheExpiration(Map<String, Integer> formVersionCacheMap, String formKey, MetaForm metaForm) {
		Integer cacheVersion = formVersionCacheMap.get(formKey);
		Integer currentVersion = metaForm.getVersion();
		// 缓存中没有或缓存版本较旧时，需要重新计算
		if (cacheVersion == null || cacheVersion.intValue() < currentVersion.intValue()) {
			return true;
		}

		return false;
	}

	// 子项可能是MetaOperationCollection，需要递归处理
	private static void collectOperationsFormula(MetaForm metaForm, MetaOperationCollection metaOperations, Stack<String> path) throws Throwable {
		// A form with no operations contributes nothing here.
		if (metaOperations == null) {
			return;
		}
		for (KeyPairCompositeObject operation : metaOperations) {
			if (operation instanceof MetaOperation) {
				try {
					// The current operation is published through EventContext while its formulas
					// are walked. The finally block clears it so no later operation or form
					// inherits it.
					EventContext.setEvent(new Event(OptType.OPERATION, operation));
					collectOperationFormula(metaForm, (MetaOperation) operation, path);
				} catch (Throwable e) {
					// rethrow passes the Throwable on unchanged without wrapping it.
					ExceptionUtils.rethrow(e);
				} finally {
					EventContext.clear();
				}
			} else if (operation instanceof MetaOperationCollection) {
				// Nested collections are walked depth-first. The path does not gain a level for
				// the collection itself.
				collectOperationsFormula(metaForm, (MetaOperationCollection) operation, path);
			}
		}

	}

	/**
	 * 
	 * @param metaOperation
	 * @throws Throwable
	 */
	private static void collectOperationFormula(MetaForm metaForm, MetaOperation metaOperation, Stack<String> path) throws Throwable {
		String operationsKey = metaOperation.getKey();
		String enable = metaOperation.getEnable();
		// Each property is passed even when blank, because the five-argument collectFormula
		// ignores null or empty text.
		collectFormula(metaForm, operationsKey, "Enable", enable, path);

		String visible = metaOperation.getVisible();
		collectFormula(metaForm, operationsKey, "Visible", visible, path);

		MetaBaseScript metaBaseScript = metaOperation.getAction();

		if (metaBaseScript != null) {
			String action = metaBaseScript.getContent();
			collectFormula(metaForm, operationsKey, "Action", action, path);
		}
	}

	/**
	 * 
	 * @param metaForm
	 * @throws Throwable
	 */
	private static void collectScriptFormula(MetaForm metaForm, Stack<String> path) throws Throwable {
		MetaBaseScript onLoad = metaForm.getOnLoad();
		// The three form-level scripts are collected with only the property name pushed, with no
		// field key.
		collectBaseScriptFormula(metaForm, "OnLoad", onLoad, path);
		MetaBaseScript onPostShow = metaForm.getOnPostShow();
		collectBaseScriptFormula(metaForm, "OnPostShow", onPostShow, path);
		MetaBaseScript onClose = metaForm.getOnClose();
		collectBaseScriptFormula(metaForm, "OnClose", onClose, path);
	}

	/**
	 * 收集BaseScript内部的公式
	 * 
	 * @param metaForm
	 * @param propertyName
	 * @param metaBaseScript
	 * @param path
	 * @throws Throwable
	 */
	private static void collectBaseScriptFormula(MetaForm metaForm, String propertyName, MetaBaseScript metaBaseScript, Stack<String> path) throws Throwable {
		if (metaBaseScript != null) {
			String action = metaBaseScript.getContent();
			if (action != null && !action.isEmpty()) {
				// The property name is pushed only for non-empty scripts, so empty ones leave no
				// trace in the path.
				path.add(propertyName);
				collectFormula(metaForm, action, path);
				path.pop();
			}
		}
	}

	/**
	 * 收集字段的公式属性
	 * 
	 * @param metaForm
	 * @param path
	 * @throws Throwable
	 */
	private static void collectFieldFormula(MetaForm metaForm, Stack<String> path) throws Throwable {
		// Field keys and their formula properties all come from the form's ID lookup.
		IDLookup idLookup = IDLookup.getIDLookup(metaForm);
		for (String fieldKey : idLookup.getFieldKeys()) {
			String valueChanged = idLookup.getValueChangedByFieldKey(fieldKey);
			collectFormula(metaForm, fieldKey, "ValueChanged", valueChanged, path);
			String defaultFormulaValue = idLookup.getDefaultFormulaValueByFieldKey(fieldKey);
			collectFormula(metaForm, fieldKey, "DefaultFormulaValue", defaultFormulaValue, path);
			List<String> checkRules = idLookup.getCheckRuleByFieldKey(fieldKey);
			// Each check rule is collected separately under the same field key and "CheckRule"
			// property.
			for (String checkRule : checkRules) {
				collectFormula(metaForm, fieldKey, "CheckRule", checkRule, path);
			}
			MetaItemFilterCollection metaItemFilters = idLookup.getMetaItemFiltersByFieldKey(fieldKey);
			if (metaItemFilters != null) {
				for (MetaItemFilter metaItemFilter : metaItemFilters) {
					// Each filter entry supplies both an expression and a condition, and blank
					// ones are dropped later.
					for (MetaFilter metaFilter : metaItemFilter) {
						String expression = metaFilter.getExpression();
						collectFormula(metaForm, fieldKey, "ItemFilter.Expression", expression, path);
						String condition = metaFilter.getCondition();
						collectFormula(metaForm, fieldKey, "ItemFilter.Condition", condition, path);
					}
				}
			}

			// Component
			MetaComponent metaComponent = idLookup.getComponentByKey(fieldKey);
			// The same key may also resolve to a grid column or cell below. Each match records its
			// own properties, so "Enable" can appear twice for one key.
			if (metaComponent != null) {
				String enable = metaComponent.getEnable();
				collectFormula(metaForm, fieldKey, "Enable", enable, path);
				String visible = metaComponent.getVisible();
				collectFormula(metaForm, fieldKey, "Visible", visible, path);
				// Only buttons carry an OnClick script here.
				if (metaComponent instanceof MetaButton) {
					MetaBaseScript metaBaseScript = ((MetaButton) metaComponent).getOnClick();
					if (metaBaseScript != null) {
						String onClick = metaBaseScript.getContent();
						collectFormula(metaForm, fieldKey, "OnClick", onClick, path);
					}
				}
			}

			MetaGridColumn metaGridColumn = idLookup.getGridMetaColumnByKey(fieldKey);
			if (metaGridColumn != null) {
				String enable = metaGridColumn.getEnable();
				collectFormula(metaForm, fieldKey, "Enable", enable, path);
				String visible = metaGridColumn.getVisible();
				collectFormula(metaForm, fieldKey, "Visible", visible, path);
			}

			MetaGridCell metaGridCell = idLookup.getGridCellByKey(fieldKey);
			if (metaGridCell != null) {
				String cellEnable = metaGridCell.getEnable();
				collectFormula(metaForm, fieldKey, "CellEnable", cellEnable, path);
			}
		}
	}

	/**
	 * 收集单个公式属性
	 * 
	 * @param metaForm
	 * @param fieldKey
	 * @param propertyName
	 * @param formula
	 * @throws Throwable
	 */
	private static void collectFormula(MetaForm metaForm, String fieldKey, String propertyName, String formula, Stack<String> path) throws Throwable {
		// Null or empty formulas are skipped before anything is pushed, so the path stays
		// balanced.
		if (formula != null && !formula.isEmpty()) {
			path.add(fieldKey);
			path.add(propertyName);
			collectFormula(metaForm, formula, path);
			path.pop();
			path.pop();
		}
	}

	/**
	 * 收集单个公式
	 * 
	 * @param metaForm
	 * @param formula
	 * @throws Throwable
	 */
	private static void collectFormula(MetaForm metaForm, String formula, Stack<String> path) throws Throwable {
		// The parser gets a null context; the tree is only walked, never evaluated.
		Parser<IEvalContext> parser = new Parser<>(null);
		SyntaxTree syntaxTree;
		try {
			syntaxTree = parser.parse(formula);
		} catch (Exception e) {
			// A parse failure is logged with the path on one line and skipped, so one bad formula
			// does not stop the collection.
			logger.error(toString("Error:\t ", formula, "\t 解析错误 @", path.toString().replaceAll("\n", "\t")));
			return;
		}
		if (syntaxTree != null) {
			Item item = syntaxTree.getRoot();
			if (item != null) {
				// The formula text itself becomes part of the path for every call found inside it.
				path.add(formula);
				exec(item, metaForm, path);
				path.pop();
			}
		}
	}

	private static void exec(Item parent, MetaForm metaForm, Stack<String> path) throws Throwable {
		Rule rule = parent.getRule();
		// Nodes with no rule stay at -1 and fall to the default branch, which does nothing.
		int ruleIndex = -1;

		if (rule != null) {
			ruleIndex = rule.getIndex();
		}

		// 按语法规则序号分派
		switch (ruleIndex) {
		// Rule numbers not listed here also fall through to default, so their subtrees are not
		// searched.
		case 0:
			execRule0Statement(parent, metaForm, path);
			break;

		case 1:
			execRule1Statements(parent, metaForm, path);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			// All of these rules have operands at children 0 and 2, with the operator token at 1.
			execRuleTwoParameters(parent, metaForm, path);
			break;

		case 7:
			execRule7Parenthesis(parent, metaForm, path);
			break;

		case 8:
			execRule8Not(parent, metaForm, path);
			break;

		case 17:
			execRule17Const(parent, metaForm, path);
			break;

		// Rule 19 is where function calls are found and recorded.
		case 19:
			execRule19Function(parent, metaForm, path);
			break;

		case 25:
			execRule25Var(parent, metaForm, path);
			break;

		case 26:
			execRule26IfHead(parent, metaForm, path);
			break;

		case 27:
			execRule27IfElse(parent, metaForm, path);
			break;

		case 28:
			execRule28IfHead(parent, metaForm, path);
			break;

		case 31:
			execRule31SetValue(parent, metaForm, path);
			break;

		case 32:
			execRule32Return(parent, metaForm, path);
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * @param factor
	 * @param metaForm
	 * @param path
	 * @throws Throwable
	 */
	private static void execRule0Statement(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		Item E = factor.getFactor(0);
		exec(E, metaForm, path);
		factor.setValue(E.getValue());
	}

	/**
	 * 
	 * @param factor
	 * @param metaForm
	 * @param path
	 * @throws Throwable
	 */
	private static void execRule1Statements(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		// Statements alternate with separators, so an odd child count maps to statements at even
		// indexes. Example: S;S;S has 5 children, giving 3 statements at 0, 2 and 4.
		int expLength = (factor.getChildCount() + 1) / 2;
		for (int i = 0; i < expLength; i++) {
			Item E = factor.getFactor(i * 2);
			exec(E, metaForm, path);
		}
	}

	/**
	 * 二元运算：A+B A-B A*B A/B A>B A>=B A%B
	 * 
	 * @param factor
	 * @param metaForm
	 * @param path
	 * @throws Throwable
	 */
	private static void execRuleTwoParameters(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		Item E1 = factor.getFactor(0);
		// Child 1 is the operator token and is not walked.
		Item E2 = factor.getFactor(2);
		exec(E1, metaForm, path);
		exec(E2, metaForm, path);
	}

	/**
	 * 括号：(A)
	 * 
	 * @param factor
	 * @param metaForm
	 * @param path
	 * @throws Throwable
	 */
	private static void execRule7Parenthesis(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		// Child 1 is the expression between the two bracket tokens.
		Item E = factor.getFactor(1);
		exec(E, metaForm, path);
	}

	/**
	 * @param factor
	 * @param metaForm
	 * @param path
	 * @throws Throwable
	 */
	private static void execRule8Not(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		// Child 0 is the operator, child 1 its operand.
		Item E = factor.getFactor(1);
		exec(E, metaForm, path);
	}

	private static void execRule17Const(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		Item constFactor = factor.getFactor(0);
		// The raw text of the constant is scanned as KEY:{body},KEY:{body}.
		String formula = constFactor.getLexValue();
		HashMap<String, String> mapCallback = new HashMap<>();
		int len = formula.length();
		String key = "";
		// 是否需要执行
		boolean needExec = false;
		int deep = 0;
		int start = 0;

		// 模型 YES:{ },NO:{ }
		for (int i = 0; i < len; i++) {
			char c = formula.charAt(i);
			if (c == ':' && deep == 0) {
				// A colon at depth 0 ends a key, which runs from the last start position.
				key = formula.substring(start, i).trim();
			} else if (c == ',' && deep == 0) {
				// The separator and the character after it are consumed, and the next key starts
				// there.
				i++;
				start = i;
			} else if (c == '{') {
				if (deep == 0) {
					// At the outermost brace the start moves past it. Example: YES:{a},NO:{b}
					// yields YES to a and NO to b.
					i++;
					start = i;
				}
				deep++;
			} else if (c == '}') {
				// Only the brace closing depth 1 stores a body, so nested braces stay inside it.
				if (--deep == 0) {
					mapCallback.put(key, formula.substring(start, i));
				}
			}
		}

		if (!mapCallback.isEmpty() && needExec) {
			for (Map.Entry<String, String> entry : mapCallback.entrySet()) {
				String formlua = entry.getValue();
				collectFormula(metaForm, formlua, path);
			}
		}

	}

	private static void execRule19Function(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		collectFunctionItem(metaForm, factor, path);
	}

	private static void execRule25Var(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		// Only child 3 is walked; the tokens before it are not searched.
		Item E = factor.getFactor(3);
		exec(E, metaForm, path);
	}

	private static void execRule26IfHead(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		// Children 2 and 5 are walked; the rest are keyword or bracket tokens.
		Item E = factor.getFactor(2);
		exec(E, metaForm, path);
		Item SL = factor.getFactor(5);
		exec(SL, metaForm, path);
	}

	private static void execRule27IfElse(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		Item E = factor.getFactor(2);
		exec(E, metaForm, path);

		Item SL1 = factor.getFactor(5);
		exec(SL1, metaForm, path);

		// Child 9 is walked in addition to the children used by rule 26.
		Item SL2 = factor.getFactor(9);
		exec(SL2, metaForm, path);
	}

	private static void execRule28IfHead(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		Item E = factor.getFactor(2);
		exec(E, metaForm, path);

		Item SL = factor.getFactor(5);
		exec(SL, metaForm, path);
	}

	/**
	 * SetValue(target, value);
	 * 
	 * @param factor
	 * @param metaForm
	 * @throws Throwable
	 */
	private static void execRule31SetValue(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		Item E1 = factor.getFactor(0);
		// Both target and value are walked, so calls on either side are recorded.
		Item E2 = factor.getFactor(2);
		exec(E1, metaForm, path);
		exec(E2, metaForm, path);
	}

	private static void execRule32Return(Item factor, MetaForm metaForm, Stack<String> path) throws Throwable {
		Item E = factor.getFactor(1);
		exec(E, metaForm, path);
	}

	/**
	 * 处理函数公式
	 * 
	 * @param metaForm
	 * @param item
	 * @throws Throwable
	 */
	private static void collectFunctionItem(MetaForm metaForm, Item item, Stack<String> path) throws Throwable {
		// The name defaults to the short lex value, and objName is null when the call has no
		// object prefix.
		Item fun = item.getFactor(0);
		String name = fun.getLexValue();
		String objName = fun.getObj();
		if (objName != null) {
			// The offset found in objName is applied to the full lex value, so both must start
			// with the same text. Example: objName "x.com.vellelia.A" gives pos 2, and the name is
			// cut from index 2.
			int pos = objName.indexOf("com.vellelia.");
			// Index 0 takes the full qualified text; a later match trims the text before it, and
			// no match keeps the short name.
			if (pos == 0) {
				name = fun.getFullLexValue();
			} else if (pos > 0) {
				name = fun.getFullLexValue().substring(pos);
			}
		}
		// 参数都为偶数位置，排除() ,
		int length = (item.getChildCount() - 2) / 2;

		// Children are the name, the open bracket, then parameters and separators, and the closing
		// bracket. Example: f(a,b) has 6 children, so length is 2 and the parameters are at 2 and
		// 4.
		Object[] params = acquireParams(item, length);
		// Each call is recorded before its parameters are walked.
		collectFunction(objName, name, params, metaForm, path);

		// 特殊逻辑,对于一些系统默认的函数，参数是公式的情况需要单独处理
		if ("confirmMsg".equalsIgnoreCase(name) || "open".equalsIgnoreCase(name) || "openDict".equalsIgnoreCase(name)
				|| "ShowModal".equalsIgnoreCase(name) || "confirm".equalsIgnoreCase(name)) {
			// 取最后一个参数，若为常量则解析其中的公式
			Item lastP = item.getFactor(length * 2);
			// The last parameter sits at index length*2. Only a constant (rule 17) supplies text
			// to scan; otherwise the text stays empty and no segment is found.
			int index = lastP.getRule().getIndex();
			String childValue = "";
			if (index == 17) {
				childValue = lastP.getFactor(0).getValue().toString();
			}

			if (length > 2) {
				// 匹配{{}}
				List<String> scriptSegList = findContentInBraces(childValue);
				// Braced blocks are scanned only when the call has more than two parameters. Each
				// non-blank outermost block is parsed as its own formula.
				for (String scriptSeg : scriptSegList) {
					if (StringUtils.isNotBlank(scriptSeg)) {
						collectFormula(metaForm, scriptSeg, path);
					}
				}
			}
		} else {
			// For other functions every parameter is walked, so nested calls are found.
			for (int i = 0; i < length; i++) {
				Item P = item.getFactor(2 + i * 2);
				exec(P, metaForm, path);
			}
		}

	}

	/**
	 * 获取动态参数
	 * 
	 * @param item
	 * @param length
	 * @return
	 */
	private static Object[] acquireParams(Item item, int length) {
		// Slots for non-string or non-constant parameters stay null. Example: f('A', x) gives [A,
		// null].
		Object[] argumentsInFormula = new Object[length];
		for (int i = 0; i < length; i++) {
			Item P = item.getFactor(2 + i * 2);
			int index = P.getRule().getIndex();
			if (index == 17) {
				Object constValue = P.getFactor(0).getValue();
				// 只保留字符串常量
				if (constValue instanceof String) {
					argumentsInFormula[i] = constValue;
				}

			}
		}

		return argumentsInFormula;
	}

	/**
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Sample text holding two outermost blocks, YES and NO, where YES contains further braces.
		String a = "\n" + "              YES:{\n"
				+ "                SetPara('FICheckVendorResult', Macro_CheckInvoiceVendor());\n"
				+ "                if(Length(GetPara('FICheckVendorResult'))>0) {\n"
				+ "                   ConfirmMsg('FIBASIS000', '{1}', {{GetPara('FICheckVendorResult')}}, 'YES_NO',{\n"
				+ "                        YES:{Macro_MidSave();ResetEditBill()},\n" + "                         NO:{}})\n"
				+ "                } else {\n" + "                    Macro_MidSave();ResetEditBill()\n" + "                }},\n"
				+ "              NO:{}";
		// Prints only the two outermost bodies: the YES body with its nested braces kept, and the
		// empty NO body.
		List<String> contentInBraces = findContentInBraces(a);
		System.out.println(contentInBraces);
	}

	/**
	 * 获取表达式中每个最外层{}内的内容
	 * 
	 * @param formula
	 * @return
	 */
	private static List<String> findContentInBraces(String formula) {
		int length = formula.length();

		int start = 0;
		int deep = 0;
		List<String> result = new ArrayList<>();
		// Depth counting keeps nested braces inside one result. Example: a{b{c}}d{e} returns the
		// two strings b{c} and e.
		for (int i = 0; i < length; i++) {
			char c = formula.charAt(i);
			if (c == '{') {

				if (deep == 0) {
					start = i;
				}
				deep++;
			} else if (c == '}') {
				if (--deep == 0) {
					// Both enclosing braces are excluded from the result.
					String item = formula.substring(start + 1, i);
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * 收集函数
	 * 
	 * @param functionName
	 * @throws Throwable
	 */
	private static void collectFunction(String callFrom, String functionName, Object[] params, MetaForm metaForm, Stack<String> path) throws Throwable {
		// The lookup writes the name of the layer that supplied the macro into this holder.
		RefParameter<String> macroLocation = new RefParameter<>();
		MetaMacro metaMacro = findMacro(functionName, metaForm, macroLocation);
		FunctionType functionType = FunctionType.UN_KNOWN;
		if (metaMacro != null) {
			functionType = FunctionType.MACRO;
			// Macro location and key are pushed so records made inside the macro body show where
			// it came from.
			path.add(macroLocation.getValue());
			path.add(metaMacro.getKey());
			// 有调用源且以macro_开头的，不展开宏内容
			if (callFrom == null || !StringUtils.startsWithIgnoreCase(functionName, "macro_")) {
				collectFormula(metaForm, metaMacro.getContent(), path);
			}
			path.pop();
			path.pop();
		}

		// Calls without an object prefix are recorded as coming from self.
		String callBy = callFrom == null ? "self" : callFrom;
		// Parameters are stored as the text from Arrays.toString, for example [A, null]. Each call
		// reached is passed here once per occurrence, with the current path.
		FunctionDBUtil.collection(metaForm, functionName, Arrays.toString(params), functionType, path, callBy);
	}

	/**
	 * 
	 * @param name
	 * @param metaForm
	 * @return
	 * @throws Throwable
	 */
	private static MetaMacro findMacro(String name, MetaForm metaForm, RefParameter<String> macroLoaction) throws Throwable {
		// 优先读取from实例，FormMacro>ProjectCommonDefMacro>SolutionCommonDefMacro
		MetaMacroCollection macroCollection = metaForm.getMacroCollection();
		// Lookup order is form macros, then the project's common definitions, then the
		// solution-wide ones from key null. The first match wins.
		MetaMacro metaMacro = null;
		if (macroCollection != null) {
			metaMacro = macroCollection.get(name);
			// The location is set whenever a collection exists, even if the name is absent. A
			// later layer then overwrites it, and the caller reads it only when a macro was found.
			macroLoaction.setValue("FormMacro");
		}

		if (metaMacro == null) {
			// 读取项目文件,生效范围不是整个解决方案
			MetaProject metaProject = metaForm.getProject();
			MetaCommonDef metaCommonDef = metaFactory.getCommondDef(metaProject.getKey());
			if (metaCommonDef != null) {
				macroCollection = metaCommonDef.getMacroCollection();
				if (macroCollection != null) {
					metaMacro = macroCollection.get(name);
					macroLoaction.setValue("ProjectCommonDefMacro");
				}
			}

		}

		// 从解决方案全局获取
		if (metaMacro == null) {
			// A null key asks the factory for the solution-level common definition.
			MetaCommonDef metaCommonDef = metaFactory.getCommondDef(null);
			if (metaCommonDef != null) {
				macroCollection = metaCommonDef.getMacroCollection();
				if (macroCollection != null) {
					metaMacro = macroCollection.get(name);
					macroLoaction.setValue("SolutionCommonDefMacro");
				}
			}
		}

		return metaMacro;
	}

	/**
	 * Joins the parts with no separator, appending null as the text null.
	 */
	private static String toString(Object... objects) {
		StringBuilder result = new StringBuilder();
		for (Object obj : objects) {
			result.append(obj);
		}
		return result.toString();
	}

}
