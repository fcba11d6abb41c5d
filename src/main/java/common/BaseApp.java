/*
 * Declares what the rest of the program needs from the main application object. It covers the
 * project, build and run managers, the IPC identity and token, the attachment class loader, the
 * attachment properties and the primary window. Methods with default bodies do nothing or return
 * false, null or the manual arrow mode, so an implementing class only has to supply the abstract
 * accessors. Because it extends Constants, every implementation also inherits those constants.
 */
package common;

import attach.Attachment;
import attach.mgt.AttProps;
import attach.mgt.AttachmentManager;

import ipc.IPC;
import ipc.IPCPanel;

import java.net.URLClassLoader;

import javafx.stage.Window;

import xmodel.MainApp;
import xmodel.project.Capsule;
import xmodel.project.Project;
import xmodel.project.build.BuildManager;
import xmodel.project.design.property.TextInsertManager;
import xmodel.project.design.view.connector.ConnectorManager;
import xmodel.runtime.RunManager;
import xmodel.util.Constants;
import xmodel.util.NumberField;

import ralranix.RampController;

public interface BaseApp extends Constants
{
    default void clearCompAreas() {}
	default boolean isWatchOn() { return false; }
	default boolean isToolTipOn() { return false; }
    Project getProject();
    String getVersion();
    BuildManager getBuildManager();
    default void setAppDirty(boolean val) {}
    default void handleSave() {}
    RunManager getRunManager();
    NumberField getRunField();
    RampController getRampMain();
    void clearRampMain();
    int peckingOrder(Capsule cap);
    default void doFullRebuild() {}
    default MainApp.ArrowProto getArrowProto() { return MainApp.ArrowProto.Manual; }
    /**
     * The default is null, so code that calls this on an implementation that does not override it
     * must handle a missing connector manager; the same holds for getTiManager.
     */
    default ConnectorManager getConnectorManager() { return null; }
    default TextInsertManager getTiManager() { return null; }
    default void reLayout() {}
    default void setIpcId(String id) {}
    default void setIpc(IPC ipc) {}
    default void setIpcToken(String token) {}
    /**
     * The loader set here is the one getAttachLoader hands back.
     */
    void				 setAttachLoader(URLClassLoader cl);
    URLClassLoader		 getAttachLoader();
    String				 getIpcId();
    String				 getIpcToken();
    IPC 			     getMainIPC();
    IPCPanel 			 getIpcPanel();
    void 				 setIpcPanel(IPCPanel panel);
    void                 setAttProps(AttProps props);
    Window               getPrimaryStage();
    AttProps             getAttProps();
    void                 setAttachment(Attachment attachment);
    AttachmentManager    getAttachmentManager();
    Attachment           getAttachment();
}
