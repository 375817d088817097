/*
 * Enforces upload limits on a form's attachment panel. registerListener subscribes the plugin to
 * the panel's upload and mark events, and afterUpload then checks the newest attachment against a
 * count limit and a per-file size limit read from the bill system parameters. A file that breaks
 * either limit is removed from the panel, the event is cancelled and an error notification is
 * shown. The count is checked first, so a file that breaks both limits gets only the count
 * message.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.AttachmentMarkListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtam.business.busitrip.AttachmentLimit;
import kd.wtc.wtam.business.busitrip.BillSystemParamService;

public class AttachmentLimitPlugin extends AbstractFormPlugin implements UploadListener ,AttachmentMarkListener {

    private static final String ATTACHMENT_PANEL = "attachmentpanel";
    private static final String SIZE = "size";

    @Override
    public void registerListener(EventObject eventObject) {
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENT_PANEL);
        attachmentPanel.addMarkListener(this);
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterUpload(UploadEvent evt) {
       AttachmentPanel attachmentPanel = (AttachmentPanel)evt.getSource();
       List<Map<String, Object>>  list = attachmentPanel.getAttachmentData();
       if(CollectionUtils.isEmpty(list)){
           return;
       }
        AttachmentLimit attachmentLimit = BillSystemParamService.attachmentLimit();
       //单个附件大小限制
       Integer maxCapacity = attachmentLimit.getMaxCapacity();
       //附件数量限制
       int maxUploadNums =  attachmentLimit.getMaxUploadNums();
       //获取当前文件数量(包含当前文件)
       int num = list.size();
       // The last entry is taken to be the file just uploaded, so this relies on new attachments
       // being appended to the end of the panel's data.
       Map<String, Object> currentFile = list.get(list.size()-1);
       //获取当前文件的大小
       Integer size = (Integer)currentFile.get(SIZE);
        //转为M
       BigDecimal fileSize = BigDecimal.valueOf(size.intValue()).divide(BigDecimal.valueOf(1048576), 2, RoundingMode.UP);
       // The count already includes the new file, so with a limit of 5 the sixth upload gives 6 >
       // 5 and is rejected.
       if(num>maxUploadNums){
           this.getView().showErrorNotification(ResManager.loadKDString("超出最大可上传数量。",
                   "AttachmentLimitPlugin_01", "wtc-wtam-formplugin"));
           evt.setCancel(true);
           attachmentPanel.remove(currentFile);
           return;
       }
       // The size is rounded up, so a file a little over the limit stays over it.
       if (fileSize.compareTo(BigDecimal.valueOf(maxCapacity)) > 0) {
           this.getView().showErrorNotification(ResManager.loadKDString("超出单个附件大小限制。",
                   "AttachmentLimitPlugin_02", "wtc-wtam-formplugin"));
           attachmentPanel.remove(currentFile);
           evt.setCancel(true);
       }
    }

}
