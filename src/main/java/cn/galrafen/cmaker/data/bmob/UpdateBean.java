/*
 * A version update answer. data carries the new version code and name, the size text, the download
 * link, a force flag and a flavor string; none of them is checked here.
 */
package cn.galrafen.cmaker.data.bmob;

//版本更新信息
public class UpdateBean {
    private UpdateInfo data;

    public UpdateInfo getData() {
        return data;
    }

    public static class UpdateInfo {
        private int newVersionCode;
        private String newVersionName;
        /**
         * The size is kept as text, exactly as it was sent.
         */
        private String size;
        private String downloadUrl;
        /**
         * An int flag, which is 0 when the key is absent under Gson.
         */
        private int isForceUpdate;
        private String flavorMustUpdate;

        public int getNewVersionCode() {
            return newVersionCode;
        }

        public String getNewVersionName() {
            return newVersionName;
        }

        public String getSize() {
            return size;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public int getIsForceUpdate() {
            return isForceUpdate;
        }

        public String getFlavorMustUpdate() {
            return flavorMustUpdate;
        }
    }
}
