/*
 * Checks password strength: a password of 8 to 16 characters passes when it contains at least two
 * of these three kinds: uppercase letters, lowercase letters and digits.
 */
package com.renvarix.blossom.utils

class CheckUtils {
    object Check {
        /**
         * 密码强度至少为字母,数字中的2项,要求大小写敏感
         */
        fun checkPassWordIsStrong(passWord: String): Boolean {
            if (passWord.length < 8 || passWord.length > 16) {
                return false
            }
            val uppercaseRegular = ".*[A-Z].*"
            val lowercaseRegular = ".*[a-z].*"
            val numberegular = ".*[0-9].*"
            var passwordEncnum = 0
            if (uppercaseRegular.toRegex().containsMatchIn(passWord)) {
                passwordEncnum++
            }
            if (lowercaseRegular.toRegex().containsMatchIn(passWord)) {
                passwordEncnum++
            }
            if (numberegular.toRegex().containsMatchIn(passWord)) {
                passwordEncnum++
            }
            // For example, abcdefg1 has lowercase letters and a digit, so the count is 2 and it
            // passes, while abcdefgh counts 1 and fails. Other characters neither help nor block.
            return passwordEncnum >= 2
        }
    }
}
