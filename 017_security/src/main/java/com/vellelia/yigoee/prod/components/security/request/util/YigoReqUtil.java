/*
 * Pulls a named string out of a request's head-info JSON. The two shortcut methods fix the key to
 * Sys_Opt or Sys_Opt_Type and delegate to the generic lookup, which throws a checked exception
 * when the head info or the key is absent.
 */
package com.vellelia.yigoee.prod.components.security.request.util;

import com.vellelia.yigoee.prod.components.security.request.def.YigoReq;
import com.vellelia.yigoee.prod.components.security.request.exception.HeadInfoNotFoundException;
import com.vellelia.yigoee.prod.components.security.request.exception.OptKeyNotFoundException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.lang3.StringUtils;

/**
 * 操作请求Req一些工具方法
 */
public class YigoReqUtil {

    /**
     * 返回指令中具备功能点的指令key的代码封装
     * @return 操作Key信息
     */
    public static String acquireOptKeyFromReq(YigoReq req) throws HeadInfoNotFoundException, OptKeyNotFoundException {
        return acquireHeaderInfoFromReq(req, "Sys_Opt");
    }

    /**
     * 返回指令中具备功能点的指令key的操作类型
     * @return 操作类型信息
     */
    public static String acquireOptTypeFromReq(YigoReq req) throws HeadInfoNotFoundException, OptKeyNotFoundException {
        return acquireHeaderInfoFromReq(req, "Sys_Opt_Type");
    }

    /**
     * 返回指令中指定key的信息
     * @param req Yigo指令请求对象
     * @param infoKey 对应的指令key
     * @return 指令中指定key的对应信息
     */
    public static String acquireHeaderInfoFromReq(YigoReq req, String infoKey)
            throws HeadInfoNotFoundException, OptKeyNotFoundException {

        String headInfo = req.getHeadInfos();
        if (StringUtils.isBlank(headInfo)) {
            throw new HeadInfoNotFoundException("can not find headInfo from param");
        }

        // Gson throws unchecked exceptions for text that is not valid JSON or whose top level is
        // not an object, so those cases escape without the declared exceptions.
        JsonElement headInfoElement = JsonParser.parseString(headInfo);
        JsonObject headInfoJsonObject = headInfoElement.getAsJsonObject();
        JsonElement optKeyElement = headInfoJsonObject.get(infoKey);
        // A key present with a JSON null value yields a JsonNull element, not Java null, so it
        // passes this check.
        if (optKeyElement == null) {
            throw new OptKeyNotFoundException("can not found optKey from headInfo");
        }

        // A number or boolean is returned as text, so {"Sys_Opt_Type": 2} gives "2".
        return optKeyElement.getAsString();
    }

}
