package com.renvarix.blossom.ui.petinsurance.activity

import com.renvarix.blossom.bean.User
import com.renvarix.blossom.constant.Api
import com.renvarix.blossom.ui.insurance.activity.InsuranceWebviewActivity

/**
 * The insurer's pet-insurance shop page, opened with the user's eid so that a bought policy is
 * tied to the account.
 */
class PetInsuranceActivity : InsuranceWebviewActivity() {

    override fun pageTitle() = "宠物保险"

    override fun pageUrl() = Api.petInsuranceUrl + User.getInstance().eid
}
