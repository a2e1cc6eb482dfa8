/*
 * The server's help list: data holds the entries, each with a title, a markdown body and a display
 * flag; QuestionAdapter shows the titles.
 */
package cn.galrafen.cmaker.data.bmob;

import java.util.List;

//帮助列表
public class HelpBean {
    private List<HelpInfo> data;

    public List<HelpInfo> getData() {
        return data;
    }

    public static class HelpInfo {
        private String helpTitle;
        //markdown
        private String helpContent;
        //1 显示，其他不显示
        private int show;

        public String getHelpTitle() {
            return helpTitle;
        }

        public String getHelpContent() {
            return helpContent;
        }

        public int getShow() {
            return show;
        }
    }
}
