/*
 * Turns the server's whitespace-free JSON text into bean objects, lists or plain values, using
 * regular expressions and reflection instead of a JSON parser. ParseCommonJson splits a leading or
 * trailing retcode off into an SCBaseServerData. It wraps the rest in braces again and hands it to
 * ParseDataJson, which chooses between an object under a key, a keyed array and a single key-value
 * pair. Bean classes are found by JSON key through getJsonObjByClassName, and array elements are
 * cut apart by the key each element opens with, taken from getJsonUniqueFieldNameOfListObj.
 * ParseFieldsToObj fills a new instance through AssignObject and AssignValue, recursing into
 * brace-free nested objects, and the compiled patterns are built on first use and kept in static
 * fields.
 */
package com.brasarel.util;

import com.brasarel.bean.SCAddFriendRetInfo;
import com.brasarel.bean.SCAnnounceInfo;
import com.brasarel.bean.SCAppVerInfo;
import com.brasarel.bean.SCBankCardInfo;
import com.brasarel.bean.SCBankInfo;
import com.brasarel.bean.SCBannerInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCheapInfo;
import com.brasarel.bean.SCCheapOrderChangeRecord;
import com.brasarel.bean.SCCheapOrderInfo;
import com.brasarel.bean.SCCheapOrderRetInfo;
import com.brasarel.bean.SCCommuVerInfo;
import com.brasarel.bean.SCCommunityBaseInfo;
import com.brasarel.bean.SCConsigneeInfo;
import com.brasarel.bean.SCForumPostBaseInfo;
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.bean.SCFriendBaseInfo;
import com.brasarel.bean.SCGeneralInfoVersion;
import com.brasarel.bean.SCGeneralTypeInfo;
import com.brasarel.bean.SCMoneyChangeRecordInfo;
import com.brasarel.bean.SCNeighbourLatestInfo;
import com.brasarel.bean.SCOperatorInfo;
import com.brasarel.bean.SCPhoneVerifyCodeRetInfo;
import com.brasarel.bean.SCPropertyActivityBaseInfo;
import com.brasarel.bean.SCPropertyActivityDetailInfo;
import com.brasarel.bean.SCPropertyChargeInfo;
import com.brasarel.bean.SCPropertyPayMakesureRetInfo;
import com.brasarel.bean.SCPropertyPayPreRetInfo;
import com.brasarel.bean.SCPropertyPayRecord;
import com.brasarel.bean.SCPropertyQABaseInfo;
import com.brasarel.bean.SCPropertyQAPostInfo;
import com.brasarel.bean.SCRealAttachBmp;
import com.brasarel.bean.SCRemoveFriendRetInfo;
import com.brasarel.bean.SCRoomBaseInfo;
import com.brasarel.bean.SCShopAttachInfo;
import com.brasarel.bean.SCShopBaseInfo;
import com.brasarel.bean.SCShopDetailInfo;
import com.brasarel.bean.SCShopScoreRetInfo;
import com.brasarel.bean.SCShopTypeInfo;
import com.brasarel.bean.SCUsedMarketBaseInfo;
import com.brasarel.bean.SCUserActivityBaseInfo;
import com.brasarel.bean.SCUserActivityPostInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserLoginRetInfo;
import com.brasarel.bean.SCUserOperateRetInfo;
import com.brasarel.bean.SCWithdrawStatusInfo;
import com.brasarel.bean.SCYellowPageInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonUtil
{
    //解析二级嵌套对象
    private static Pattern m_patternObj = null;
    /**
     * Matches a key whose value is itself an object: {"user":{"id":1,"n":"a"}} gives group 1 user
     * and group 2 "id":1,"n":"a". The greedy [\S]+ runs to the last }} in the text, so deeper
     * braces stay inside group 2, and any whitespace prevents a match. The pattern is compiled on
     * the first call and reused afterwards.
     */
    private static Pattern getObjPattern()
    {
        if (null == m_patternObj)
            m_patternObj = Pattern.compile("\\{\\\"([a-zA-Z0-9]+)\\\":\\{([\\S]+)\\}\\}");
        return m_patternObj;
    }

    //解析一级单对象的属性列表
    //   若列表值已经用括号[]包含，需要用getObjListPattern
    //   由于括号{}用于包含二级对象，所以列表用的中括号[]
    private static Pattern m_patternFields = null;
    /**
     * Each find yields one key and its raw value up to, but not including, the next comma. For
     * example, "id":5,"t":"x" gives (id, 5) and then (t, "x") with the quotes still on. A value
     * that itself holds a comma is cut at that comma.
     */
    private static Pattern getObjFieldsPattern()
    {
        if (null == m_patternFields)
            m_patternFields = Pattern.compile("\\\"([a-zA-Z0-9]+)\\\":([^,]*)");
        return m_patternFields;
    }

    //解析一级单对象的属性列表中的二级对象
    //   因为用大括号{}作为对象的开始和结束，所以二级对象内不应该直接包含大括号（对象数组的情况不会直接使用大括号包含在二级对象内，这一点不同于列表）
    //   此类二级对象一般是Date和自定义对象类型
    private static Pattern m_patternFieldObj = null;
    /**
     * For "user":{"n":"a","age":3} this gives group 1 user and group 2 "n":"a","age":3. The inner
     * part may contain no brace at all, so an object nested two levels deep is not matched by this
     * pattern.
     */
    private static Pattern getObjFieldObjPattern()
    {
        if (null == m_patternFieldObj)
            m_patternFieldObj = Pattern.compile("\\\"([a-zA-Z0-9]+)\\\":\\{([^\\{\\}]+)\\}");
        return m_patternFieldObj;
    }

    //解析一级单对象的属性列表中对象列表或者字符串列表
    private static Pattern m_patternList = null;
    /**
     * Group 1 is the array's key and group 2 is everything between the brackets, so "ids":[1,2]
     * gives ids and 1,2. Because [\S]* is greedy, group 2 runs to the last ] in the text, not the
     * first.
     */
    private static Pattern getObjListPattern()
    {
        if (null == m_patternList)
            //中括号内允许为空，以匹配空数组
            m_patternList = Pattern.compile("\\\"([a-zA-Z0-9]+)\\\":\\[([\\S]*)\\]");
        return m_patternList;
    }

    //零级对象：服务器返回数据的公共处理
    //    服务器返回数据格式为{"retcode":0,"objdata":实际对象的json数据,...}
    //    可以解析出开头的{"retcode":和后续的0，
    //    其余的文本段在前后拼装大括号，作为data用于继续解析
    private static Pattern m_patternServerRetObj = null;
    /**
     * For {"retcode":0,"user":{"id":1}}, group 1 is 0 and group 2 is "user":{"id":1}, because [,]*
     * eats the separating comma; for {"retcode":0}, group 2 is empty. Because of ^, $ and [\S]*,
     * the whole text must be one object without any whitespace.
     */
    private static Pattern getServerRetObjPattern()
    {
        if (null == m_patternServerRetObj)
            m_patternServerRetObj = Pattern.compile("^\\{\\\"retcode\\\":([\\-0-9]*)[,]*([\\S]*)\\}$");
        return m_patternServerRetObj;
    }

    //零级对象：服务器返回数据的公共处理
    //    特殊格式{"p":"120","retcode":1}，retcode位于末尾，特殊化处理
    private static Pattern m_patternServerRetObj1 = null;
    /**
     * Tried only after the retcode-first pattern fails, and its groups are in the reverse order.
     * For {"integer":7,"retcode":-1}, group 1 is "integer":7 and group 2 is -1.
     */
    private static Pattern getServerRetObjPattern1()
    {
        if (null == m_patternServerRetObj1)
            m_patternServerRetObj1 = Pattern.compile("^\\{([\\S]*),\\\"retcode\\\":([\\-0-9]*)\\}$");
        return m_patternServerRetObj1;
    }

    //匹配以唯一标识字段开头的列表元素对象
    private static Pattern getListElementsPattern(String strUniqueFiledName)
    {
        // Compiled anew on every call because the leading key varies. An element starts with
        // {"key": and its body ((?!,\{).)* stops before any ",{", then backs off to the last }.
        // With key id, the text {"id":1,"a":2},{"id":3} gives the finds {"id":1,"a":2} and
        // {"id":3}. An element that does not open with that key is skipped, and a ",{" inside an
        // element splits it.
        return Pattern.compile(String.format("\\{\"%s\":((?!,\\{).)*\\}", strUniqueFiledName));
    }

        
    //解析key-value键值对象
    private static Pattern m_patternKeyValue = null;
    /**
     * Matches a whole single-key object {"key":value}, so {"bigint":42} gives bigint and 42;
     * ParseDataJson uses it as its last step. The expression is the same as getCommonObjPattern's,
     * but it keeps its own cached instance.
     */
    private static Pattern getKeyValuePattern()
    {
        if (null == m_patternKeyValue)
            m_patternKeyValue = Pattern.compile("\\{\\\"([a-zA-Z0-9]+)\\\":([\\S]*)\\}");
        return m_patternKeyValue;
    }

    //解析嵌套获取内容
    private static Pattern m_patternCommonObj = null;
    /**
     * Same expression as getKeyValuePattern. For {"data":{"a":1}}, group 2 is {"a":1}, because the
     * greedy [\S]* backs off only as far as the last }.
     */
    private static Pattern getCommonObjPattern()
    {
        if (null == m_patternCommonObj)
            m_patternCommonObj = Pattern.compile("\\{\\\"([a-zA-Z0-9]+)\\\":([\\S]*)\\}");
        return m_patternCommonObj;
    }
    
    /**
     * Maps a JSON key to a bean class, checking the key against each bean's GetJsonName and
     * GetListJsonName in turn, so the first matching branch wins if two names coincide. Some beans
     * are checked only by their single-object name. It returns null for an unknown key, and also
     * after printing a ClassNotFoundException. Callers treat null as an unknown object and skip
     * it, so a bean must appear here before it can be parsed.
     */
    private static Class<?> getJsonObjByClassName(String strClassAbbrName)
    {
        Class<?> clazz = null;
        try
        {
            if (strClassAbbrName.equals(SCCommunityBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCCommunityBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCCommunityBaseInfo");
            }
            else if (strClassAbbrName.equals(SCCommuVerInfo.GetJsonName())
                    || strClassAbbrName.equals(SCCommuVerInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCCommuVerInfo");
            }
            else if (strClassAbbrName.equals(SCAppVerInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCAppVerInfo");
            }
            else if (strClassAbbrName.equals(SCBannerInfo.GetJsonName())
                    || strClassAbbrName.equals(SCBannerInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCBannerInfo");
            }
            else if (strClassAbbrName.equals(SCAnnounceInfo.GetJsonName())
                    || strClassAbbrName.equals(SCAnnounceInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCAnnounceInfo");
            }
            else if (strClassAbbrName.equals("buildinfos")
                    || strClassAbbrName.equals("unitinfos")
                    || strClassAbbrName.equals("roominfos")
                    || strClassAbbrName.equals("headaddr"))
            {
                // These four keys map to String, so ParseDataJson splits their arrays into lists
                // of strings instead of building beans. The key headaddr is also handled in
                // ParseDataJson's key-value step, which is reached only when no object or array
                // form was found.
                clazz = Class.forName("java.lang.String");
            }
            else if (strClassAbbrName.equals(SCRoomBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCRoomBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCRoomBaseInfo");
            }
            else if (strClassAbbrName.equals(SCPhoneVerifyCodeRetInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCPhoneVerifyCodeRetInfo");
            }
            else if (strClassAbbrName.equals(SCUserLoginRetInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCUserLoginRetInfo");
            }
            else if (strClassAbbrName.equals(SCUserBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCUserBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCUserBaseInfo");
            }
            else if (strClassAbbrName.equals(SCPropertyChargeInfo.GetJsonName())
                    || strClassAbbrName.equals(SCPropertyChargeInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCPropertyChargeInfo");
            }
            else if (strClassAbbrName.equals(SCPropertyPayPreRetInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCPropertyPayPreRetInfo");
            }
            else if (strClassAbbrName.equals(SCPropertyPayRecord.GetJsonName())
                    || strClassAbbrName.equals(SCPropertyPayRecord.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCPropertyPayRecord");
            }
            else if (strClassAbbrName.equals(SCGeneralInfoVersion.GetJsonName())
                    || strClassAbbrName.equals(SCGeneralInfoVersion.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCGeneralInfoVersion");
            }
            else if (strClassAbbrName.equals(SCShopTypeInfo.GetJsonName())
                    || strClassAbbrName.equals(SCShopTypeInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCShopTypeInfo");
            }
            else if (strClassAbbrName.equals(SCShopBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCShopBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCShopBaseInfo");
            }
            else if(strClassAbbrName.equals(SCShopDetailInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCShopDetailInfo");
            }
            else if(strClassAbbrName.equals(SCRealAttachBmp.GetJsonName())
                    || strClassAbbrName.equals(SCRealAttachBmp.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCRealAttachBmp");
            }
            else if (strClassAbbrName.equals(SCShopScoreRetInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCShopScoreRetInfo");
            }
            else if (strClassAbbrName.equals(SCYellowPageInfo.GetJsonName())
                    || strClassAbbrName.equals(SCYellowPageInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCYellowPageInfo");
            }
            else if (strClassAbbrName.equals(SCGeneralTypeInfo.GetJsonName())
                    || strClassAbbrName.equals(SCGeneralTypeInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCGeneralTypeInfo");
            }
            else if (strClassAbbrName.equals(SCForumThreadBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCForumThreadBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCForumThreadBaseInfo");
            }
            else if (strClassAbbrName.equals(SCForumPostBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCForumPostBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCForumPostBaseInfo");
            }
            else if (strClassAbbrName.equals(SCUserOperateRetInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCUserOperateRetInfo");
            }
            else if (strClassAbbrName.equals(SCOperatorInfo.GetJsonName())
                    || strClassAbbrName.equals(SCOperatorInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCOperatorInfo");
            }
            else if (strClassAbbrName.equals(SCNeighbourLatestInfo.GetJsonName())
                    || strClassAbbrName.equals(SCNeighbourLatestInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCNeighbourLatestInfo");
            }
            else if (strClassAbbrName.equals(SCPropertyActivityBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCPropertyActivityBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCPropertyActivityBaseInfo");
            }
            else if (strClassAbbrName.equals(SCPropertyActivityDetailInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCPropertyActivityDetailInfo");
            }
            else if (strClassAbbrName.equals(SCUsedMarketBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCUsedMarketBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCUsedMarketBaseInfo");
            }
            else if(strClassAbbrName.equals(SCUserActivityBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCUserActivityBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCUserActivityBaseInfo");
            }
            else if (strClassAbbrName.equals(SCUserActivityPostInfo.GetJsonName())
                    || strClassAbbrName.equals(SCUserActivityPostInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCUserActivityPostInfo");
            }
            else if (strClassAbbrName.equals(SCPropertyQABaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCPropertyQABaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCPropertyQABaseInfo");
            }
            else if(strClassAbbrName.equals(SCPropertyQAPostInfo.GetJsonName())
                    || strClassAbbrName.equals(SCPropertyQAPostInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCPropertyQAPostInfo");
            }
            else if (strClassAbbrName.equals(SCAddFriendRetInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCAddFriendRetInfo");
            }
            else if (strClassAbbrName.equals(SCFriendBaseInfo.GetJsonName())
                    || strClassAbbrName.equals(SCFriendBaseInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCFriendBaseInfo");
            }
            else if (strClassAbbrName.equals(SCRemoveFriendRetInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCRemoveFriendRetInfo");
            }
            else if(strClassAbbrName.equals(SCPropertyPayMakesureRetInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCPropertyPayMakesureRetInfo");
            }
            else if(strClassAbbrName.equals(SCMoneyChangeRecordInfo.GetJsonName())
                    || strClassAbbrName.equals(SCMoneyChangeRecordInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCMoneyChangeRecordInfo");
            }
            else if(strClassAbbrName.equals(SCBankInfo.GetJsonName())
                    || strClassAbbrName.equals(SCBankInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCBankInfo");
            }
            else if(strClassAbbrName.equals(SCBankCardInfo.GetJsonName())
                    || strClassAbbrName.equals(SCBankCardInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCBankCardInfo");
            }
            else if(strClassAbbrName.equals(SCWithdrawStatusInfo.GetJsonName())
                    || strClassAbbrName.equals(SCWithdrawStatusInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCWithdrawStatusInfo");
            }
            else if(strClassAbbrName.equals(SCCheapInfo.GetJsonName())
                    || strClassAbbrName.equals(SCCheapInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCCheapInfo");
            }
            else if(strClassAbbrName.equals(SCCheapOrderInfo.GetJsonName())
                    || strClassAbbrName.equals(SCCheapOrderInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCCheapOrderInfo");
            }
            else if(strClassAbbrName.equals(SCCheapOrderRetInfo.GetJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCCheapOrderRetInfo");
            }
            else if(strClassAbbrName.equals(SCShopAttachInfo.GetJsonName())
                    || strClassAbbrName.equals(SCShopAttachInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCShopAttachInfo");
            }
            else if(strClassAbbrName.equals(SCConsigneeInfo.GetJsonName())
                    || strClassAbbrName.equals(SCConsigneeInfo.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCConsigneeInfo");
            }
            else if(strClassAbbrName.equals(SCCheapOrderChangeRecord.GetJsonName())
                    || strClassAbbrName.equals(SCCheapOrderChangeRecord.GetListJsonName()))
            {
                clazz = Class.forName("com.brasarel.bean.SCCheapOrderChangeRecord");
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            clazz = null;
        }
        
        return clazz;
    }
    
    /**
     * Gives the key that every element of a named array opens with; getListElementsPattern uses
     * that key to find where elements begin. Only list names are compared, and an unknown name
     * yields an empty string. The list names here are the same ones getJsonObjByClassName accepts,
     * so a new list bean needs an entry in both places before its arrays can be read.
     */
    private static String getJsonUniqueFieldNameOfListObj(String strClassAbbrName)
    {
        return strClassAbbrName.equals(SCCommunityBaseInfo.GetListJsonName()) ? SCCommunityBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCCommuVerInfo.GetListJsonName()) ? SCCommuVerInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCBannerInfo.GetListJsonName()) ? SCBannerInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCAnnounceInfo.GetListJsonName()) ? SCAnnounceInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCRoomBaseInfo.GetListJsonName()) ? SCRoomBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCUserBaseInfo.GetListJsonName()) ? SCUserBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCPropertyChargeInfo.GetListJsonName()) ? SCPropertyChargeInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCPropertyPayRecord.GetListJsonName()) ? SCPropertyPayRecord.GetUniqueFiledName() :
               strClassAbbrName.equals(SCGeneralInfoVersion.GetListJsonName()) ? SCGeneralInfoVersion.GetUniqueFiledName() :
               strClassAbbrName.equals(SCShopTypeInfo.GetListJsonName()) ? SCShopTypeInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCShopBaseInfo.GetListJsonName()) ? SCShopBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCRealAttachBmp.GetListJsonName()) ? SCRealAttachBmp.GetUniqueFiledName() :
               strClassAbbrName.equals(SCYellowPageInfo.GetListJsonName()) ? SCYellowPageInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCGeneralTypeInfo.GetListJsonName()) ? SCGeneralTypeInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCForumThreadBaseInfo.GetListJsonName()) ? SCForumThreadBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCForumPostBaseInfo.GetListJsonName()) ? SCForumPostBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCOperatorInfo.GetListJsonName()) ? SCOperatorInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCNeighbourLatestInfo.GetListJsonName()) ? SCNeighbourLatestInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCPropertyActivityBaseInfo.GetListJsonName()) ? SCPropertyActivityBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCUsedMarketBaseInfo.GetListJsonName()) ? SCUsedMarketBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCUserActivityBaseInfo.GetListJsonName()) ? SCUserActivityBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCUserActivityPostInfo.GetListJsonName()) ? SCUserActivityPostInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCPropertyQABaseInfo.GetListJsonName()) ? SCPropertyQABaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCPropertyQAPostInfo.GetListJsonName()) ? SCPropertyQAPostInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCFriendBaseInfo.GetListJsonName()) ? SCFriendBaseInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCMoneyChangeRecordInfo.GetListJsonName()) ? SCMoneyChangeRecordInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCBankInfo.GetListJsonName()) ? SCBankInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCBankCardInfo.GetListJsonName()) ? SCBankCardInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCWithdrawStatusInfo.GetListJsonName()) ? SCWithdrawStatusInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCCheapInfo.GetListJsonName()) ? SCCheapInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCCheapOrderInfo.GetListJsonName()) ? SCCheapOrderInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCShopAttachInfo.GetListJsonName()) ? SCShopAttachInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCConsigneeInfo.GetListJsonName()) ? SCConsigneeInfo.GetUniqueFiledName() :
               strClassAbbrName.equals(SCCheapOrderChangeRecord.GetListJsonName()) ? SCCheapOrderChangeRecord.GetUniqueFiledName() : "";
    }
    
    //直接类名和字段名的给对象赋值
    private static void AssignObject(Class<?> clazz, String strFieldName, Object parentObj, Object fieldObjVal)
    {
        // Stores an already built value into the field named strFieldName on parentObj.
        // getDeclaredField sees only fields declared by clazz itself, not inherited ones, so the
        // JSON key must equal a field name of that exact class. A missing field, a type mismatch
        // or a denied access is printed and leaves the field as it was.
        try
        {
            Field fi = clazz.getDeclaredField(strFieldName);
            if (null != fi)
            {
                //把私有成员开放访问权限
                fi.setAccessible(true);
                
                fi.set(parentObj, fieldObjVal);
            }
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
    }
    
    //直接类名和字段名的给对象赋值
    private static void AssignValue(Class<?> clazz, String strFieldName, String strFieldValue, Object obj)
    {
        // Converts one raw text value to the declared type of the named field and stores it.
        // String fields lose every double quote, numeric fields are parsed, and java.util.Date
        // fields go through GeneralUtil.TranslateTimeStampStrToDate. Fields of any other type,
        // such as boolean, are left untouched.
        try
        {
            Field fi = clazz.getDeclaredField(strFieldName);
            if (null != fi)
            {
                //把私有成员开放访问权限
                fi.setAccessible(true);
                
                // The type name is the class name for wrappers (java.lang.Integer) and the bare
                // keyword for primitives (int), which is why each numeric branch checks both. A
                // malformed number throws NumberFormatException, a subclass of
                // IllegalArgumentException, so it lands in the catch below. For example, "12"
                // stores 12 into an int field, while "12a" stores nothing.
                String strTypeName = fi.getType().getName();
                // This test comes before the type test. So the literal null on a primitive field
                // makes Field.set throw IllegalArgumentException, which is printed and leaves the
                // field at its current value.
                if (strFieldValue.equals("null"))
                    fi.set(obj, null);
                else if (strTypeName.equals("java.lang.String"))
                {
                    // Quotes are removed anywhere in the text, not just at the ends: "abc" becomes
                    // abc, and a quote inside the value disappears as well.
                    fi.set(obj, strFieldValue.replace("\"", ""));
                }
                else if(strTypeName.equals("java.lang.Integer") || strTypeName.equals("int"))
                    fi.set(obj, Integer.parseInt(strFieldValue));
                else if(strTypeName.equals("java.lang.Long") || strTypeName.equals("long"))
                    fi.set(obj, Long.parseLong(strFieldValue));
                else if(strTypeName.equals("java.lang.Double") || strTypeName.equals("double"))
                    fi.set(obj, Double.parseDouble(strFieldValue));
                else if(strTypeName.equals("java.lang.Float") || strTypeName.equals("float"))
                    fi.set(obj, Float.parseFloat(strFieldValue));
                else if(strTypeName.equals("java.util.Date"))
                    fi.set(obj, GeneralUtil.TranslateTimeStampStrToDate(strFieldValue));
            }
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a clazz instance from the inside of one JSON object, meaning the text between its
     * outer braces. The class needs a no-argument constructor that newInstance can reach; if it
     * cannot, the exception is printed and null is returned. Keys that match no declared field are
     * printed by the assign helpers and skipped.
     */
    private static Object ParseFieldsToObj(Class<?> clazz, String strFields)
    {
        try
        {
            Object o = clazz.newInstance();
            
            boolean bHave = false;
            // First pass, for fields whose value is a brace-free object. The key names both the
            // bean class, through getJsonObjByClassName, and the target field, and the inner text
            // is parsed by a recursive call. If the key is unknown, that field stays unset.
            Matcher mcObj = getObjFieldObjPattern().matcher(strFields);
            while(mcObj.find())
            {
                if (mcObj.groupCount() >= 2)
                {
                    String strClassName = mcObj.group(1);
                    Class<?> clazzField = getJsonObjByClassName(strClassName);
                    if (null != clazzField)
                    {
                        Object fieldObj = ParseFieldsToObj(clazzField, mcObj.group(2));
                        AssignObject(clazz, strClassName, o, fieldObj);
                    }
                }
                
                bHave = true;
            }
            
            // Removes every nested-object segment before the flat pass, whether or not its key was
            // known, so their inner keys are not read as fields of this object. For
            // "id":5,"u":{"n":"a"},"t":"x", the remaining text is "id":5,,"t":"x", which yields
            // only id and t.
            String s = bHave ? mcObj.replaceAll("") : strFields;
            Matcher mcFields = getObjFieldsPattern().matcher(s);
            while(mcFields.find())
            {
                if (mcFields.groupCount() >= 2)
                {
                    String strFieldName = mcFields.group(1);
                    // Second pass: each remaining key takes its text up to the next comma. That
                    // text goes through GeneralUtil.TransDBStringToDisplay and is then converted
                    // by AssignValue to the field's declared type.
                    String strFieldVal = GeneralUtil.TransDBStringToDisplay(mcFields.group(2));
                    AssignValue(clazz, strFieldName, strFieldVal, o);
                }
            }
            
            return o;
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Parses one full server response. Text shaped as {"retcode":N,...} or {...,"retcode":N}
     * becomes an SCBaseServerData that holds the code and, when the rest parses, the rest as its
     * object data. Any other text goes to ParseDataJson as it is, and that result is returned
     * directly. A null strJson, or a retcode such as a lone - that Integer.valueOf rejects, throws
     * inside the try and gives null for the whole call.
     */
    public static Object ParseCommonJson(String strJson)
    {
        Object o = null;
        try
        {
            Matcher mcObj = getServerRetObjPattern().matcher(strJson);
            if (mcObj.find())
            {
                //JSON格式有问题
                if (mcObj.groupCount() < 2)
                    o = ParseDataJson(strJson);
                else
                {
                    SCBaseServerData data = new SCBaseServerData();
                    o = data;
                    // For {"retcode":0,"user":{"id":1}} this stores 0. The rest, "user":{"id":1},
                    // is wrapped below as {"user":{"id":1}} so ParseDataJson sees a complete
                    // object again.
                    data.setRetCode(Integer.valueOf(mcObj.group(1)));
                    
                    if (mcObj.groupCount() > 1)
                    {
                        String strCommonData = mcObj.group(2);
                        if (null != strCommonData && !strCommonData.isEmpty())
                        {
                            Object data1 = ParseDataJson(String.format("{%s}", strCommonData));
                            if (null != data1)
                                data.setObjectData(data1, "");
                        }
                    }
                }
            }
            else
            {
                // Here the data text is group 1 and the code is group 2. For example,
                // {"integer":7,"retcode":1} yields code 1, with an Integer 7 as object data.
                Matcher mcObj1 = getServerRetObjPattern1().matcher(strJson);
                if (mcObj1.find())
                {
                    //JSON格式有问题
                    if (mcObj1.groupCount() < 2)
                        o = ParseDataJson(strJson);
                    else
                    {
                        SCBaseServerData data = new SCBaseServerData();
                        o = data;
                        data.setRetCode(Integer.valueOf(mcObj1.group(2)));
                        
                        if (mcObj1.groupCount() > 1)
                        {
                            String strCommonData = mcObj1.group(1);
                            if (null != strCommonData && !strCommonData.isEmpty())
                            {
                                // Same rewrapping as in the retcode-first branch. If ParseDataJson
                                // cannot read the data, the object data stays unset but the return
                                // code is still kept.
                                Object data1 = ParseDataJson(String.format("{%s}", strCommonData));
                                if (null != data1)
                                    data.setObjectData(data1, "");
                            }
                        }
                    }
                }
                else
                    o = ParseDataJson(strJson);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            o = null;
        }
        return o;
    }
    
    /**
     * Reads the data part of a response and returns a bean, a list, a single value or null. The
     * forms are tried in a fixed order: an object under a key, then a keyed array anywhere in the
     * text, then a single key-value object. Once an earlier form matches, later forms are not
     * tried, even if the earlier one yields null. Every exception is printed and gives null.
     */
    private static Object ParseDataJson(String strJson)
    {
        //0、首先检查是否是对象
        int nClassPos = strJson.indexOf(":");
        // Text without a colon cannot hold any key, so it is rejected before any pattern runs; {}
        // returns null.
        if (nClassPos < 0)
            return null;
        
        try
        {
            //1、首先判断是否包含二级对象
            Matcher mcObj = getObjPattern().matcher(strJson);
            // A known key returns the parsed bean, which may itself be null. An unknown key drops
            // to the final return null instead of trying the array or key-value forms.
            if (mcObj.find())
            {
                if (mcObj.groupCount() < 2)
                    return null;
                String strClassName = mcObj.group(1);
                Class<?> clazz = getJsonObjByClassName(strClassName);
                if (null != clazz)
                    return ParseFieldsToObj(clazz, mcObj.group(2));
            }
            else
            {
                //2、判断是否包含二级对象列表
                Matcher mcList = getObjListPattern().matcher(strJson);
                // The match is not anchored, so the first "key":[ anywhere in the text is used,
                // and group 2 runs to the last ] of the whole text.
                if (mcList.find())
                {
                    if (mcList.groupCount() < 2)
                        return null;
                    String strClassName = mcList.group(1);
                    Class<?> clazz = getJsonObjByClassName(strClassName);
                    if (null != clazz)
                    {
                        String strElements = mcList.group(2);

                        //2.1、如果是字符串列表
                        if (clazz.equals(String.class))
                        {
                            // Elements are split on every comma and their quotes removed, so
                            // ["a","b"] becomes a list of a and b. An element that contains a
                            // comma is split into two elements.
                            String[] arrString = strElements.split(",");
                            if (null == arrString)
                                return null;
                            List<Object> list = new ArrayList<Object>();
                            for (String strTmp : arrString)
                            {
                                strTmp = strTmp.replace("\"", "");
                                list.add(strTmp);
                            }
                            return list;
                        }
                        
                        //2.2、通用对象列表
                        List<Object> list = new ArrayList<Object>();
                        String strUniqueFieldName = getJsonUniqueFieldNameOfListObj(strClassName);
                        // With unique key id, [{"id":1,"n":"a"},{"id":2}] gives two matches and
                        // two beans, and an empty array gives no matches and an empty list.
                        Matcher mcElements = getListElementsPattern(strUniqueFieldName).matcher(strElements);
                        while(mcElements.find())
                        {
                            if (mcElements.groupCount() < 1)
                                return null;
                            String strTmpFields = mcElements.group(0);
                            
                            // substring(1, length-1) drops the element's own { and }, which is the
                            // form ParseFieldsToObj expects. An element that fails to build is
                            // left out, so the list can be shorter than the array.
                            Object obj = ParseFieldsToObj(clazz, strTmpFields.substring(1, strTmpFields.length()-1));
                            if (null!=obj)
                                list.add(obj);
                        }
                        return list;
                    }
                    else if(strClassName.equals("retlongs"))
                    {
                        // Reached only when the array key maps to no class. Any other unknown
                        // array key falls through to the final return null.
                        String strElements = mcList.group(2);
                        // "".split(",") gives one empty string, so an empty retlongs array is not
                        // split and gives an empty list.
                        String[] arrElements = strElements.isEmpty() ? new String[0] : strElements.split(",");
                        List<Long> list = new ArrayList<Long>();
                        for (int i = 0; i < arrElements.length; i++)
                        {
                            String strTmp =  arrElements[i];
                            // For [3,null,5] the list holds 3 and 5, because null entries are
                            // dropped. Any other non-number makes Long.valueOf throw, and the
                            // catch then turns the whole call into null.
                            if (!strTmp.equals("null"))
                                list.add(Long.valueOf(strTmp));
                        }
                        return list;
                    }                
                }
                else
                {
                    //3、判断是否简单的key-value值
                    Matcher mcKey = getKeyValuePattern().matcher(strJson);
                    if (mcKey.find())
                    {
                        if (mcKey.groupCount() < 2)
                            return null;
                        String strClassName = mcKey.group(1);
                        // Keys in this group return their value as a String with every double
                        // quote removed, and the literal null becomes an empty string. For
                        // example, {"picurl":"a.png"} gives a.png.
                        if (strClassName.equals("picurl")
                                || strClassName.equals("headaddr")
                                || strClassName.equals("phonenum")
                                || strClassName.equals("nickname")
                                || strClassName.equals("string"))
                        {
                            String strValue = mcKey.group(2);
                            if (strValue.equals("null"))
                                strValue = "";
                            strValue = strValue.replace("\"", "");
                            return strValue;
                        }
                        else if (strClassName.equals("bigint"))
                        {
                            // {"bigint":42} gives Long 42 and {"integer":7} gives Integer 7. A
                            // value that is not a plain number throws, and the catch turns it into
                            // null. Any key outside these groups also ends in null.
                            Long lValue = Long.valueOf(mcKey.group(2));
                            return lValue;
                        }
                        else if (strClassName.equals("integer"))
                        {
                            Integer nValue = Integer.valueOf(mcKey.group(2));
                            return nValue;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Shared result for an unknown key, a form that matched but built nothing, or a caught
        // exception.
        return null;
    }
    
    /**
     * Unwraps a single-key object and returns the raw text of its value, so {"data":{"a":1}} gives
     * {"a":1} and {"n":5} gives 5. The match is not anchored: it starts at the first {"key": in
     * the text and ends at the last } reachable without crossing whitespace. It returns null when
     * no such form is found.
     */
    public static String getRealJsonString(String strSrc)
    {
        Matcher mcObj = getCommonObjPattern().matcher(strSrc);
        if (mcObj.find() && mcObj.groupCount() >= 2)
            return mcObj.group(2);
        
        return null;
    }
}
