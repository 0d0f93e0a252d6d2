/*
 * Mirrors a reply envelope holding a code, a message and a list of question-and-answer entries,
 * with plain getters and setters and no checks.
 */
package com.renvarix.blossom.ui.commonproblem.bean;

import java.util.List;

public class CommonProblemBean {

    private int code;
    private String message;
    /**
     * Stays null until set, so callers have to handle a missing list as well as an empty one.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String problem;
        private String answer;

        public String getProblem() {
            return problem;
        }

        public void setProblem(String problem) {
            this.problem = problem;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
