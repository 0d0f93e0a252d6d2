package com.renvarix.blossom.constant

object Api {
    // The setting: system properties blossom.server (scheme://host[:port] of the app server) and blossom.im
    // (host:port of the IM server) point the app at another machine; unset, the addresses below stand.
    private val server: String = System.getProperty("blossom.server", "https://blossom.example")
    private val im: List<String> = System.getProperty("blossom.im", "203.0.113.10:30808").split(":")

    //  服务器地址
    @JvmField val baseUrl = "$server/blossomApp"
    @JvmField val GzhUrl = "$server/blossomGzh"

    // 公众号图片的url
    @JvmField val imageUrl = "$server/"

    //  IM服务器地址
    @JvmField val IMUrl = im[0]

    //  IM服务器端口号
    @JvmField val IMPort = im[1]

    //  分享的url
    const val shareUrl = "https://blossom.example/app/share.html"
    //获取保险链接
    const val insuranceUrl = "https://weixin.insurance.example/ZSWXManage/weixin/wxgz/pdf/pdf.html"

    // 投保链接
    const val petInsuranceUrl =
            "https://app.insurance.example/zs_mobileapp/webpage/insuranceMarket/PetsHBHomePage.html?userCode=000000000&deptCode=42990104&cSlsNme=%E5%BC%A0%E4%B8%89&userType=2&yewuCode=000000000&pro=0&jigou=%E8%A5%84%E9%98%B3&salesChannel=&agentAgtment=&dailiNum=00000000000&salerNme=&password=YOUR_PASSWORD&password=YOUR_PASSWORD&channel=2&name=%E6%9D%8E%E5%9B%9B&certificateType=124001&certificateCode=000000000000000000&telNum=00000000000&eid="
}
