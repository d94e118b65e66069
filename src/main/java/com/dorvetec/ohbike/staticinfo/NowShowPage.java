package com.dorvetec.ohbike.staticinfo;

public class NowShowPage
{
    //当前页面: 1 主页, 2 个人页, 3 登录页, 4 搜索页, 5 提示页, 6 报修页, 7 认证页
    public static int nowPageId = 1;
}
