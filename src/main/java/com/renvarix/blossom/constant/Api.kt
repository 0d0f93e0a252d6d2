package com.renvarix.blossom.constant

object Api {
    //  服务器地址
    const val baseUrl = "https://blossom.example/blossomApp"
    const val GzhUrl = "https://blossom.example/blossomGzh"

    // 公众号图片的url
    const val imageUrl = "https://blossom.example/"

    //  IM服务器地址
    const val IMUrl = "203.0.113.10"

    //  IM服务器端口号
    const val IMPort = "30808"

    //  分享的url
    const val shareUrl = "https://blossom.example/app/share.html"
    //获取保险链接
    const val insuranceUrl = "https://weixin.insurance.example/ZSWXManage/weixin/wxgz/pdf/pdf.html"

    // 投保链接
    const val petInsuranceUrl =
            "https://app.insurance.example/zs_mobileapp/webpage/insuranceMarket/PetsHBHomePage.html?userCode=000000000&deptCode=42990104&cSlsNme=%E5%BC%A0%E4%B8%89&userType=2&yewuCode=000000000&pro=0&jigou=%E8%A5%84%E9%98%B3&salesChannel=&agentAgtment=&dailiNum=00000000000&salerNme=&password=YOUR_PASSWORD&password=YOUR_PASSWORD&channel=2&name=%E6%9D%8E%E5%9B%9B&certificateType=124001&certificateCode=000000000000000000&telNum=00000000000&eid="
}
