// Stand-in for the platform class kd.wtc.wtp.common.model.attconfirm.MsgPushModel: the message a push sends: scene, template, content and channels.
package kd.wtc.wtp.common.model.attconfirm;

import kd.bos.dataentity.entity.LocaleString;

public class MsgPushModel {
    private long msgScene;
    private long msgTemplate;
    private LocaleString msgContent;
    private String msgChannel;

    public long getMsgScene() {
        return msgScene;
    }

    public void setMsgScene(long msgScene) {
        this.msgScene = msgScene;
    }

    public void setMsgTemplate(long msgTemplate) {
        this.msgTemplate = msgTemplate;
    }

    public LocaleString getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(LocaleString msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgChannel() {
        return msgChannel;
    }

    public void setMsgChannel(String msgChannel) {
        this.msgChannel = msgChannel;
    }
}
