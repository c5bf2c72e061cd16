package com.valtevex.adsdk.modul;

/** The Unity messages sent by the resume and menu buttons, read from the assets. */
public class UnityApi {
    private Call resume;
    private Call menu;

    public Call getResume() {
        return resume;
    }

    public Call getMenu() {
        return menu;
    }

    public static class Call {
        private String objName;
        private String methodName;
        private String parma;

        public String getObjName() {
            return objName;
        }

        public String getMethodName() {
            return methodName;
        }

        public String getParma() {
            return parma;
        }
    }
}
