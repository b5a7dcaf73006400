/*
 * Finds whether a form's table column is bound to a dictionary control, and turns stored
 * dictionary OIDs into captions. The component binding is checked before the grid cell binding,
 * both for the test and for the item key. Multi-select values go token by token through the
 * single-OID caption lookup.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.util;

import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yes.mid.dict.DictCacheProxyFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.component.MetaComponent;
import com.vellelia.yigo.meta.form.component.control.properties.MetaDictProperties;
import com.vellelia.yigo.meta.form.component.grid.MetaGridCell;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.dict.Item;

import java.util.ArrayList;
import java.util.List;

public class DictUtil {

	// 206 为字典控件类型
	public static boolean isDictControl(MetaForm metaForm, String tableKey, String columnKey) {
		// The component is checked first; if it is missing or has another type, the grid cell
		// bound to the same table and column decides.
		MetaComponent mc = metaForm.getComponentByDataBinding(tableKey, columnKey);
		if (null != mc && mc.getControlType() == 206) {
			return true;
		}
		MetaGridCell mg = metaForm.getCellByDataBinding(tableKey, columnKey);
		if (null != mg && mg.getCellType().intValue() == 206) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same order as isDictControl and returns the item key of the first dictionary
	 * binding found, or an empty string if there is none.
	 */
	public static String getItemKey(MetaForm metaForm, String tableKey, String columnKey) {
		MetaComponent mc = metaForm.getComponentByDataBinding(tableKey, columnKey);
		if (null != mc && mc.getControlType() == 206) {
			MetaDictProperties metaDictProperties = (MetaDictProperties) mc.getProperties();
			return metaDictProperties.getItemKey();
		}
		MetaGridCell mg = metaForm.getCellByDataBinding(tableKey, columnKey);
		if (null != mg && mg.getCellType().intValue() == 206) {
			MetaDictProperties metaDictProperties = (MetaDictProperties) mg.getProperties();
			return metaDictProperties.getItemKey();
		}
		return "";
	}

	/**
	 * 根据字典itemKey和OID，取字典项的caption，字典项不存在时返回null
	 *
	 * @param ctx
	 * @param itemKey
	 * @param oid
	 * @return
	 * @throws Throwable
	 */
	public static String getDictCaption(DefaultContext ctx, String itemKey, long oid) throws Throwable {
		Item item = DictCacheProxyFactory.getInstance().newProxy(ctx).getItem(itemKey, oid);
		return item == null ? null : item.getCaption();
	}

	/**
	 * 判断是否是字典中的oid
	 *
	 * @param oidOrCode
	 * @return
	 */
	private static boolean isDictOID(String oidOrCode) {
		// Anything Long.parseLong accepts, including a leading sign, counts as an OID; a code such
		// as "A01", an empty token or a token with spaces does not.
		try {
			Long.parseLong(oidOrCode);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 接收一个逗号分隔的String字符串，根据OID获取对应的caption
	 *
	 * @param itemKey
	 * @param oidOrCodeStr
	 *            , 可以是oid，也可以是code，但是支持逗号分隔
	 * @return, 返回逗号分隔的caption字符串
	 * @throws Throwable
	 */
	public static String getMultiSelectDictCaption(DefaultContext ctx, String itemKey, String oidOrCodeStr)
			throws Throwable {
		List<String> captions = new ArrayList<String>();
		if (!StringUtil.isEmptyStr(oidOrCodeStr)) {
			// split drops trailing empty tokens, so "12,34," gives two entries, while the empty
			// middle token of "12,,34" is kept and yields an empty caption.
			String[] oidOrCodeArr = oidOrCodeStr.split(",");
			if (null != oidOrCodeArr && oidOrCodeArr.length > 0) {
				for (String oidOrCode : oidOrCodeArr) {
					// A code token is its own caption. Example: "1001,ABC", where item 1001 has
					// caption "Steel", gives "Steel,ABC".
					String curCaption = oidOrCode;
					if (isDictOID(oidOrCode)) {
						curCaption = getDictCaption(ctx, itemKey, Long.parseLong(oidOrCode));
					}
					// Example for the final check: the input "null" is not numeric, passes through
					// as the caption "null", and the joined result is then emptied.
					captions.add(curCaption == null ? "" : curCaption);
				}
			}
		}
		// An OID without an item gives a blank caption. A result that is exactly "null" is
		// turned into "".
		String captionStr = "null".equals(String.join(",", captions)) ? "" : String.join(",", captions);
		return captionStr;
	}
}
