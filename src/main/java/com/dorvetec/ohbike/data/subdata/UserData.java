/*
 * Holds the signed-in user's session fields, filled from a login response by ParseUserData and
 * reset by the two clear methods.
 */
package com.dorvetec.ohbike.data.subdata;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData
{
    public String userToken;
    private String userNickName;
    public String userEmailAddressOrPhoneNumber;//存取邮箱还是电话号的地方
    public String thirdToken;
    public String thirdOpenId;
    public int userId; //用户Id

    public String avatarImageUrl;

    public int isCheckBox; //标记登陆界面的三个框框中,是不是需要打对号

    public UserData()
    {
        userToken = "";
        userEmailAddressOrPhoneNumber = "";
        userNickName = "";
        thirdToken = "";
        thirdOpenId = "";
        avatarImageUrl = "";
        isCheckBox      = 1;
    }

    /**
     * Expects {"data":{"userToken","userId","nickName"}} with userId as a decimal string. Fields
     * are set in order, so a JSONException part way leaves the earlier ones updated; the exception
     * is only printed. A userId that does not parse throws NumberFormatException to the caller.
     */
    public void ParseUserData(String streamData)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(streamData);
            JSONObject detailData = jsonObject.getJSONObject("data");
            userToken = detailData.getString("userToken");
            userId  = Integer.parseInt(detailData.getString("userId"));
            userNickName    = detailData.getString("nickName");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String GetUserNickName()
    {
        return userNickName;
    }
    public void   SetUserNickName(String newNickName)
    {
        userNickName = newNickName;
    }

    /**
     * Sets userId to Integer.MIN_VALUE and empties the token; the nickname, contact and
     * third-party fields keep their values.
     */
    public void clearBaseUserData()
    {
        userId = Integer.MIN_VALUE;
        userToken = "";
    }

    public void clearAllUserData(){
        userId = Integer.MIN_VALUE;
        userToken = "";
    }
}
