/*
 * Keeps offline copies of remote documents. It queues their urls, downloads them one at a time,
 * and records each one's state both in the DocumentManager table and in an in-memory map, while
 * their list labels go into OfflineDocument. Urls are normalized with prepareImageUrl before they
 * are used as keys. downloadOfflineContent starts a download only when none is running and hands
 * it to DownloadManager with this object as the callback. Notify records the outcome, drops the
 * finished url and starts the next, so the chain runs until the queue empties. The queue, map and
 * busy flag are guarded by one static lock, and initiatePendingDownloads must run first because it
 * creates the queue and the map.
 */
package renvolia.mobile.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentManager implements INotify {
	
	/**
	 * True from the moment downloadOfflineContent starts a download until Notify handles its
	 * reply; while it is set, further start requests do nothing and the url simply waits in the
	 * queue.
	 */
	boolean _downloadInProgress = false;
	/**
	 * Static, so every instance of this class serializes on the same monitor; Notify calls
	 * downloadOfflineContent while holding it, which works because Java monitors are reentrant.
	 */
	private static Object lock = new Object();
	/**
	 * Cookie of the download in flight; Notify and notifyFailed read its "contentUri" extra to
	 * know which url the reply belongs to.
	 */
	Cookie requestCookie = null;
	/**
	 * Urls waiting for download: new ones go in at index 0 and the one downloading or next to
	 * download is the last element, so the oldest runs first. For example, adding A then B gives
	 * [B, A], and A is fetched first.
	 */
	ArrayList<String> UrlsQueue;
	/**
	 * Url to status text as used in the DocumentManager table: "3" queued, "1" downloading, "2"
	 * downloaded, "-1" failed, "4" admin upload waiting to be queued.
	 */
	Hashtable<String, String> urlsStatusMap;

	public Hashtable<String, String> getUrlsStatusMap() {
		return urlsStatusMap;
	}

	public void setUrlsStatusMap(Hashtable<String, String> urlsStatusMap) {
		this.urlsStatusMap = urlsStatusMap;
	}

	/**
	 * Returns -1 only when the url's last path segment names no supported type, and 0 otherwise,
	 * even if a later step throws; the labels for the OfflineDocument row are taken from the
	 * active layout.
	 */
	public int AddDocToDownload(String url, int eventid, String propid) {
		try {
			synchronized (lock) {
				if (!offlineDownloadSupported(url)) {
					return -1;
				}
				// A single space stays as the label when no matching composite supplies one.
				String listonename = " ";
				String listtwoname = " ";
				String listthreename = " ";
				Layout currentLayout = Application.getTheLM()
						.getActiveLayout();
				int numOfrows = currentLayout.getLayoutCells().size();
				// On this one layout, labels come from the first-type composite; the scan stops at
				// the first cell without a composite, and a later match overwrites an earlier one.
				if (12002762 == currentLayout.getId()) {
					for (int j = 0; j < numOfrows; j++) {
						Composite lastComp = ((LayoutCell) currentLayout
								.getLayoutCells().elementAt(j)).getComposite();
						if (lastComp == null)
							break;
						if (lastComp.getCompositeType() == 1) {
							listonename = lastComp
									.getValue("1200020109");
							listtwoname = lastComp
									.getValue("1200020114");
							listthreename = lastComp
									.getValue("1200020115");
						}
					}
				} else {
					for (int j = 0; j < numOfrows; j++) {
						Composite lastComp = ((LayoutCell) currentLayout
								.getLayoutCells().elementAt(j)).getComposite();
						if (lastComp == null)
							break;
						if (lastComp.getCompositeType() == 2) {
							if (lastComp.getObjectType() == 12000091) {
								listonename = lastComp
										.getValue("1200009002");
								listtwoname = lastComp
										.getValue("1200009003");
							} else if (lastComp.getObjectType() == 10063) {
								listonename = lastComp
										.getValue("1006574");
								listtwoname = lastComp
										.getValue("1006575");
								listthreename = lastComp
										.getValue("1006576");
							} else if (lastComp.getObjectType() == 10062) {
								// This property id gets a fixed label instead of the composite's
								// value; the same holds for the session property below.
								if (propid.equalsIgnoreCase("1006119")) {
									listonename = "Exhibit Floor Plan";
								} else {
									listonename = lastComp
											.getValue("1006102");

								}
							} else if (lastComp.getObjectType() == 23003) {
								if (propid.equalsIgnoreCase("2300221")) {
									listonename = "Session Floor Plan";
								} else {
									listonename = lastComp
											.getValue("2300202");
								}
							}
						}
					}
				}
				IDevUtil _util = Application.getTheApp().GetDeviceFactory()
						.GetUtil();
				String urlForKey = _util.prepareImageUrl(url);
				String filename = ADDUtil.getFileName(urlForKey);
				int fileStatus = getDownloadStatus(urlForKey);
				// Only urls with no row (getDownloadStatus gives -1), a failed row, or a row at 0
				// are enqueued, so tapping download again on a queued, running or finished file
				// adds nothing.
				if (fileStatus == 0 || fileStatus == -1) {
					String sql = "INSERT OR REPLACE INTO OfflineDocument (cUrl, cName, ListOne, ListTwo, ListThree)"
							+ " VALUES (?, ?, ?, ?, ?)";

					Vector<String> p = new Vector<String>();
					p.add(urlForKey);
					p.add(filename);
					p.add(listonename);
					p.add(listtwoname);
					p.add(listthreename);
					StoreMgr.getDevStore(eventid).execRawSql(sql, p, null);
					String safeFileNameForKey = _util.safeFileNameForKey(urlForKey);
					// The '%' to '~' swap has to match the other methods that build this local
					// path, or they would point at different files.
					safeFileNameForKey = Utilities.replace(safeFileNameForKey, "%", "~");
					String localPath = ADDConstants.Path.getPathForOthers(null) + safeFileNameForKey;
					UrlsQueue.add(0, urlForKey);
					urlsStatusMap.put(urlForKey, "3");
					addDownloadStatusForOfflineContent(urlForKey, localPath,
							3);
					// A size of 1 right after the insert means the queue was empty before, so no
					// chain is running and this call has to start one; otherwise Notify reaches
					// this url in turn.
					if (UrlsQueue.size() == 1) {
						int masterEventId = Application.getMasterEventId();
						String urlToDownload = UrlsQueue.get(UrlsQueue.size() - 1);
						Cookie offlineDownloadCookie = new Cookie(
								"OFFLINE_DOWNLOAD", urlToDownload, masterEventId);
						 downloadOfflineContent(urlToDownload, offlineDownloadCookie);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the stored cLocalPath for the normalized url, or an empty string when the table has
	 * no row for it.
	 */
	public String getDownloadedPath(String fileUri) {
		IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
		String urlForKey = _util.prepareImageUrl(fileUri);
		String localFilePath = "";
		int eventId = Application.getMasterEventId();
		String sql = "select cLocalPath from DocumentManager where cUrl = @Pm1";
		String[] params = { urlForKey };
		DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql,
				params, eventId);
		if (idata.RecordList != null && idata.RecordList.size() > 0) {
			DAOInstanceData inst = (DAOInstanceData) idata.RecordList
					.elementAt(0);
			localFilePath = ((DAOPropertyData) inst.DataList.elementAt(0)).Value;
		}
		return localFilePath;
	}

	@SuppressWarnings("rawtypes")
	ArrayList getUrlsQueue() {
		return UrlsQueue;
	}

	/**
	 * Sets up the queue and map if they are missing, then rebuilds them from the table. Rows left
	 * at 1 by an interrupted run are first turned back to 3 so they get queued again.
	 */
	int initiatePendingDownloads() {
		synchronized (lock) {
			if (UrlsQueue == null)
				UrlsQueue = new ArrayList<String>();
			if (urlsStatusMap == null)
				urlsStatusMap = new Hashtable<String, String>();
			reQueuePendingDownloads();
			String sql = "select cUrl, ifnull(cStatus,0) from DocumentManager";
			int eventId = Application.getMasterEventId();
			IDevUtil _util = Application.getTheApp().GetDeviceFactory()
					.GetUtil();
			DAOInstanceData idata = StoreMgr.FilterResultStore
					.GetRowsForRawSQL(sql, null, eventId);
			if (idata != null && idata.RecordList != null
					&& idata.RecordList.size() > 0) {
				for (Object instObj : idata.RecordList) {
					DAOInstanceData inst = (DAOInstanceData) instObj;
					String urlForKey = ((DAOPropertyData) inst.DataList
							.elementAt(0)).Value;
					String status = ((DAOPropertyData) inst.DataList
							.elementAt(1)).Value;
					urlForKey = _util.prepareImageUrl(urlForKey);

					if (status.equals("3")) {// Queued for download
						// The indexOf check keeps a url from being queued twice when this method
						// runs more than once.
						if (UrlsQueue.indexOf(urlForKey) == -1) {
							UrlsQueue.add(0, urlForKey);
						}
					}
					// Entries already in the map are newer than the table snapshot, so they win
					// over the stored status.
					if (!urlsStatusMap.containsKey(urlForKey)) {
						urlsStatusMap.put(urlForKey, status);
					}
				}
			}
			// Starts the oldest queued url; if a download is already running, the busy flag turns
			// this into a no-op.
			if (UrlsQueue.size() >= 1) {
				String urlToDownload = UrlsQueue.get(UrlsQueue.size() - 1);
				Cookie offlineDownloadCookie = new Cookie(
						"OFFLINE_DOWNLOAD", urlToDownload, eventId);
				downloadOfflineContent(urlToDownload, offlineDownloadCookie);
			}
			return 0;
		}

	}

	/**
	 * Each synced record carries the url at position 2 and the admin-upload flag at position 3.
	 * Only records flagged "1" whose type is supported get a DocumentManager row, and its status
	 * is fixed at 4 by the SQL literal.
	 */
	void updateSynchedDataForDocManager(DAOInstanceData idata) {
		IDevUtil _util = Application.getTheApp().GetDeviceFactory()
				.GetUtil();
		try {
			int eventId = Application.getMasterEventId();
			String sql = "INSERT OR REPLACE INTO DocumentManager (cUrl, cLocalPath, cStatus) VALUES (?, ?, 4)";
			Vector<String> p = new Vector<String>();
			if (idata.RecordList != null && idata.RecordList.size() > 0) {
				for (Object instObj : idata.RecordList) {
					DAOInstanceData inst = (DAOInstanceData) instObj;
					String urlForKey = ((DAOPropertyData) inst.DataList
							.elementAt(2)).Value;
					urlForKey = _util.prepareImageUrl(urlForKey);
					if (offlineDownloadSupported(urlForKey)) {
						String safeFileNameForKey = _util.safeFileNameForKey(urlForKey);
						safeFileNameForKey = Utilities.replace(
								safeFileNameForKey, "%", "~");
						String localPath = ADDConstants.Path
								.getPathForOthers(null) + safeFileNameForKey;
						String adminUploaded = ((DAOPropertyData) inst.DataList
								.elementAt(3)).Value;
						p.add(urlForKey);
						p.add(localPath);
						if (adminUploaded.equals("1")) {
							StoreMgr.getDevStore(eventId).execRawSql(sql, p,
									null);
						}
						// The parameter vector is reused, so it is emptied for every record,
						// including those not written.
						p.removeAllElements();
					}
				}
			}
		} catch (Exception e) {
		}
		// Runs even when the loop above throws, because the exception is swallowed.
		queueAdminDownloads();
	}

	void queueAdminDownloads() {
		try {
			synchronized (lock) {
				// Taken before any url is added, so below it tells whether a download chain was
				// already running.
				boolean queueEmpty = false;
				if (UrlsQueue.size() == 0) {
					queueEmpty = true;
				}
				String sql = "Select cUrl from DocumentManager dm where ifnull(cStatus, 0) = 4";
				int masterEventId = Application.getMasterEventId();
				int eventId = Application.getCurrentEventId();
				if (eventId == 0)
					eventId = masterEventId;
				IDevUtil _util = Application.getTheApp().GetDeviceFactory()
						.GetUtil();
				DAOInstanceData idata = StoreMgr.FilterResultStore
						.GetRowsForRawSQL(sql, null, masterEventId);
				if (idata.RecordList != null && idata.RecordList.size() > 0) {
					for (Object instObj : idata.RecordList) {
						DAOInstanceData inst = (DAOInstanceData) instObj;
						String urlForKey = ((DAOPropertyData) inst.DataList
								.elementAt(0)).Value;
						urlForKey = _util.prepareImageUrl(urlForKey);
						String status = "3";
						// A url already in the queue is moved to index 0, which puts it behind
						// every url already waiting.
						if (UrlsQueue.indexOf(urlForKey) != -1) {
							UrlsQueue.remove(urlForKey);
						}
						UrlsQueue.add(0, urlForKey);
						urlsStatusMap.put(urlForKey, status);

					}
				}
				// The table is moved from 4 to 3 only after the in-memory queue holds these urls,
				// so the next run does not queue them again.
				sql = "Update DocumentManager set cStatus = 3 where ifnull(cStatus, 0) = 4";
				StoreMgr.getDevStore(masterEventId).execRawSql(sql, null, null);
				// Documents whose admin flag is 2 lose their DocumentManager row and map entry;
				// this query runs on the current event's store, or on the master store when no
				// event is current.
				sql = "Select cUrl from Offlinedocument od where ifnull(cAdminUploaded,0) = 2";
				idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null,
						eventId);
				String sqlRemoveDocs = "Delete from DocumentManager where cUrl = ?";
				Vector<String> p = new Vector<String>();
				if (idata.RecordList != null && idata.RecordList.size() > 0) {
					for (Object instObj : idata.RecordList) {
						DAOInstanceData inst = (DAOInstanceData) instObj;
						// A null first column is skipped, so no row is deleted for it.
						if (inst.DataList.elementAt(0) != null) {
							String urlForKey = ((DAOPropertyData) inst.DataList
									.elementAt(0)).Value;
							urlForKey = _util.prepareImageUrl(urlForKey);
							p.addElement(urlForKey);
							StoreMgr.getDevStore(masterEventId).execRawSql(
									sqlRemoveDocs, p, null);
							p.removeAllElements();
							urlsStatusMap.remove(urlForKey);
						}
					}
				}

				if (UrlsQueue.size() >= 1) {
					String urlToDownload = UrlsQueue.get(UrlsQueue.size() - 1);
					Cookie offlineDownloadCookie = new Cookie(
							"OFFLINE_DOWNLOAD", urlToDownload,
							masterEventId);
					// With a non-empty starting queue, Notify will reach the new urls; a second
					// start is only needed when nothing was queued.
					if (queueEmpty == true) {
						downloadOfflineContent(urlToDownload,
								offlineDownloadCookie);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The local path must be built exactly as in AddDocToDownload and downloadOfflineContent, or a
	 * different file is targeted. Only RenvoliaException is caught, so other runtime exceptions
	 * reach the caller.
	 */
	void deleteDownloadedFile(String fileUri) {
		try {
			synchronized (lock) {
				IDevUtil _util = Application.getTheApp().GetDeviceFactory()
						.GetUtil();
				String urlForKey = _util.prepareImageUrl(fileUri);
				String safeFileNameForKey = _util.safeFileNameForKey(urlForKey);
				safeFileNameForKey = Utilities.replace(safeFileNameForKey, "%",
						"~");
				String localPath = ADDConstants.Path.getPathForOthers(null)
						+ safeFileNameForKey;
				// The physical file is removed first; updateUrl with 0 then deletes the
				// OfflineDocument row and every DocumentManager row at status 0.
				File file = new File(localPath);
				if (file.exists()) {
					file.delete();
				}
				urlsStatusMap.remove(urlForKey);
				updateUrl(urlForKey, 0);
			}
		} catch (RenvoliaException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Precondition: the cookie belongs to url. The status moves to 1 in both the map and the table
	 * before the request is sent, so the dialog and a later initiatePendingDownloads see it as
	 * running.
	 */
	void downloadOfflineContent(String url, Cookie offlineDownloadCookie) {
		try {
			synchronized (lock) {
				if (!_downloadInProgress) {
					_downloadInProgress = true;
					// The value read here is replaced by the current event id on the next line.
					int eventId = Application.getMasterEventId();
					eventId = Application.getCurrentEventId();
					IDevUtil _util = Application.getTheApp().GetDeviceFactory()
							.GetUtil();
					String urlToDownload = _util.prepareImageUrl(url);
					String safeFileNameForKey = _util.safeFileNameForKey(urlToDownload);
					safeFileNameForKey = Utilities.replace(safeFileNameForKey,
							"%", "~");
					String localPath = ADDConstants.Path.getPathForOthers(null)
							+ safeFileNameForKey;
					// The extension keeps its dot, so ".../a/b/report.pdf" gives ".pdf". A name
					// without a dot makes substring(-1) throw, and that exception takes the
					// failure path below.
					String fileName = ADDUtil.getFileName(urlToDownload);
					String extension = fileName.substring(fileName
							.lastIndexOf('.'));
					offlineDownloadCookie.addExtra("contentUri", urlToDownload);
					offlineDownloadCookie.addExtra("ext", extension);
					offlineDownloadCookie.addExtra("localPath", localPath);
					offlineDownloadCookie
							.addExtra("localFileName", safeFileNameForKey);
					offlineDownloadCookie.addExtra("DownloadDocument",
							"DownloadDocument");
					urlsStatusMap.put(urlToDownload, "1");
					updateUrl(urlToDownload, 1);
					this.requestCookie = offlineDownloadCookie;
					// A synchronous error inside executeUrl is reported through notifyFailed
					// there, so it does not reach the catch below.
					executeUrl(urlToDownload);
				}
			}
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			// The download could not start, so it ends as a failed one: Notify clears the busy
			// flag, takes the url off the queue at -1 and starts the next one.
			if (this.requestCookie != offlineDownloadCookie) {
				offlineDownloadCookie.addExtra("contentUri", url);
				this.requestCookie = offlineDownloadCookie;
				updateUrl(url, 1);
				notifyFailed(e);
			}
		}
	}

	/**
	 * Receives the outcome of every download, whether from DownloadManager or from notifyFailed.
	 * The reply value is read as an Integer on success and from DAOOpResult.Error on error.
	 */
	@Override
	public void Notify(ExecutionContext ctx, Response resp) {
		synchronized (lock) {
			_downloadInProgress = false;
			int errorCode = resp.getError()._ErrorCode;
			String retValue;
			if (errorCode == 0) {
				 retValue = String.valueOf((Integer) resp.getRetObject());
			} else {
				DAOOpResult o = (DAOOpResult)resp.getRetObject();
				 retValue = String.valueOf(o.Error);
			}
			
			// The url comes from the cookie, not from the queue, so a reply is matched to the url
			// that was actually requested.
			String urlForKey = (String) (requestCookie.getExtra("contentUri"));
			int currentFileStatus = getDownloadStatus(urlForKey);
			// A row at 3 or 4 was re-queued while this download ran, so its queue entry and status
			// are kept. Otherwise the reply maps "0" to 2, keeps "-1", and restores the stored
			// status for anything else.
			if (currentFileStatus == 3 || currentFileStatus == 4) {
				retValue = String.valueOf(currentFileStatus);
			} else {
				if (retValue.equals("0")) {
					retValue = "2";
				} else if (retValue.equals("-1")) {
					retValue = "-1";
				} else {
					// An unknown reply keeps whatever the table holds. A row deleted during the
					// download reads as -1, so the url ends up marked failed.
					retValue = String.valueOf(currentFileStatus);
				}
				// Remove the file from the queue and start the next one
				UrlsQueue.remove(UrlsQueue.size() - 1);

			}
			urlsStatusMap.put(urlForKey, retValue);
			// Every value that reaches this point is numeric ("2", "-1" or a stored status), so
			// parseInt is safe.
			updateUrl(urlForKey, Integer.parseInt(retValue));

			if (UrlsQueue.size() >= 1) {
				int eventId = Application.getMasterEventId();
				String urlToDownload = UrlsQueue.get(UrlsQueue.size() - 1);
				Cookie offlineDownloadCookie = new Cookie(
						"OFFLINE_DOWNLOAD", urlToDownload, eventId);
				downloadOfflineContent(urlToDownload, offlineDownloadCookie);
			}
			// Runs after each reply so a visible download list shows the new status.
			refreshMyDownloadsLayout();
		}
	}

	/**
	 * Refreshes only the first composite of type 1 found before any empty cell, and only on the
	 * downloads layout or when that composite has ShowProgress set; any other composite is
	 * ignored.
	 */
	void refreshMyDownloadsLayout() {
		Layout lastLayout = Application.getTheLM().getActiveLayout();
		int numberOfRows = lastLayout.getLayoutCells().size();
		Composite lastComp;

		for (int j = 0; j < numberOfRows; j++) {
			lastComp = ((LayoutCell) lastLayout.getLayoutCells().elementAt(j))
					.getComposite();
			if (lastComp == null)
				break;

			if (lastComp.getCompositeType() == 1) {
				try {
					if (12002097 == lastLayout.getId()
							|| lastComp.getCDValue("ShowProgress", false)) {
						lastComp.Refresh(null);
					}
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Applies the same test as refreshMyDownloadsLayout, so the delete button appears only where
	 * that list would refresh. False when no type-1 composite precedes an empty cell.
	 */
	boolean showDeleteButton() {
		boolean show = false;
		Layout lastLayout = Application.getTheLM().getActiveLayout();
		int numberOfRows = lastLayout.getLayoutCells().size();
		Composite lastComp;

		for (int j = 0; j < numberOfRows; j++) {
			lastComp = ((LayoutCell) lastLayout.getLayoutCells().elementAt(j))
					.getComposite();
			if (lastComp == null)
				break;

			if (lastComp.getCompositeType() == 1) {
				try {
					if (12002097 == lastLayout.getId()
							|| lastComp.getCDValue("ShowProgress", false)) {
						show = true;
					}
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
				break;
			}
		}
		return show;
	}

	void executeUrl(String urlString) {
		try {
			// requestCookie must already be set, because both DownloadManager and notifyFailed
			// rely on it.
			DownloadManager.DownloadDoc(this.requestCookie, urlString, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyFailed(e);
		}
	}

	/**
	 * Ends the current download as DownloadManager ends a failed one, with error -1.
	 */
	void notifyFailed(Exception e) {
		DAOOpResult result = new DAOOpResult();
		result.Error = -1;
		Notify(new ExecutionContext(requestCookie, this), new Response(
				new ErrorObject(-1, String.valueOf(e.getMessage())), result));
	}

	/**
	 * Only exact matches pass, so a type with parameters such as "application/pdf; charset" is
	 * refused, and a null argument throws.
	 */
	Boolean validMimeType(String responseContentType) {
		if (responseContentType.equals("application/pdf")
				|| responseContentType.equals("image/jpg")
				|| responseContentType.equals("image/jpeg")
				|| responseContentType.equals("image/jpg")
				|| responseContentType.equals("image/svg+xml")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * INSERT OR REPLACE keeps one row per url. The row lives in the master event store, and any
	 * error is dropped silently.
	 */
	void addDownloadStatusForOfflineContent(String fileUri, String localPath,
			int status) {
		try {
			String sql = "INSERT OR REPLACE INTO DocumentManager (cUrl, cLocalPath, cStatus)"
					+ " VALUES (?, ?, ?)";
			Vector<String> p = new Vector<String>();
			p.addElement(fileUri);
			p.addElement(localPath);
			p.addElement(Integer.toString(status));
			int eventId = Application.getMasterEventId();
			StoreMgr.getDevStore(eventId).execRawSql(sql, p, null);

		} catch (Exception e) {
		}
	}

	/**
	 * Status 0 means the document was removed: besides updating the row, it deletes the url's
	 * OfflineDocument row from the current event store (the master store when none is current) and
	 * every DocumentManager row at 0. As a result, getDownloadStatus then reports -1 for it.
	 */
	void updateUrl(String fileUri, int status) {
		try {
			String sql = "UPDATE DocumentManager SET cStatus = ? WHERE cUrl = ?";
			Vector<String> p = new Vector<String>();
			p.addElement(Integer.toString(status));
			p.addElement(fileUri);
			int eventId = Application.getMasterEventId();
			StoreMgr.getDevStore(eventId).execRawSql(sql, p, null);
			if (status == 0) {
				int currentEventId = Application.getCurrentEventId();
				if (currentEventId == 0)
					currentEventId = eventId;
				String sqlUpdateStatus = "Delete from OfflineDocument Where cUrl = ?";
				String sqlDeleteDocumentMgr = "Delete from DocumentManager Where cStatus = 0";
				p.removeAllElements();
				p.addElement(fileUri);
				StoreMgr.getDevStore(currentEventId).execRawSql(sqlUpdateStatus, p,
						null);
				StoreMgr.getDevStore(eventId).execRawSql(sqlDeleteDocumentMgr,
						null, null);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Normalizes the url first so the map and table keys match those written by the queueing code.
	 */
	void updateDocumentStatus(String fileUri, String localPath, int status) {
		try {
			synchronized (lock) {
				IDevUtil _util = Application.getTheApp().GetDeviceFactory()
						.GetUtil();
				String urlForKey = _util.prepareImageUrl(fileUri);
				urlsStatusMap.put(urlForKey, String.valueOf(status));
				updateUrl(urlForKey, status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes OfflineDocument rows, in the current event store, for each url still sitting at
	 * status 0 in the master store. The urls are used as stored, without being normalized again.
	 */
	void clearResettedDownloadsForEvent(int eventId) {
		try {
			int masterEventId = Application.getMasterEventId();
			int currentEventId = Application.getCurrentEventId();
			if (currentEventId == 0)
				currentEventId = masterEventId;
			Vector<String> urlsToReset = new Vector<String>();
			DAOInstanceData idata = StoreMgr.FilterResultStore
					.GetRowsForRawSQL(
							"select cUrl from DocumentManager Where cStatus = 0",
							null, masterEventId);
			if (idata.RecordList != null && idata.RecordList.size() > 0) {
				for (Object instObj : idata.RecordList) {
					DAOInstanceData inst = (DAOInstanceData) instObj;
					String urlForKey = ((DAOPropertyData) inst.DataList
							.elementAt(0)).Value;
					urlsToReset.add(urlForKey);
				}
			}
			String sqlResettedRecs = "Delete from OfflineDocument Where cUrl = ?";
			Vector<String> p = new Vector<String>();
			for (int i = 0; i < urlsToReset.size(); i++) {
				p.addElement(urlsToReset.elementAt(i));
				StoreMgr.getDevStore(currentEventId).execRawSql(
						sqlResettedRecs, p, null);
				p.removeAllElements();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 both when no row exists and when the lookup or the parse fails, so callers treat
	 * missing and failed the same way.
	 */
	public int getDownloadStatus(String urlForKey) {
		try {
			int eventId = Application.getMasterEventId();
			String sql = "select ifnull(cStatus,0) from DocumentManager where cUrl = @Pm1";
			String[] params = { urlForKey };
			DAOInstanceData idata = StoreMgr.FilterResultStore
					.GetRowsForRawSQL(sql, params, eventId);
			if (idata.RecordList != null && idata.RecordList.size() > 0) {
				DAOInstanceData inst = (DAOInstanceData) idata.RecordList
						.elementAt(0);
				String status = ((DAOPropertyData) inst.DataList.elementAt(0)).Value;
				return Integer.parseInt(status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * True only when the stored flag is 1; a flag of 2, a missing row or any error gives false.
	 */
	boolean isAdminUploaded(String url) {
		boolean isAdminUploaded = false;
		try {
			String sql = "Select IFNULL(cAdminUploaded, 0) from Offlinedocument od where cUrl = @Pm1";
			int masterEventId = Application.getMasterEventId();
			int eventId = Application.getCurrentEventId();
			if (eventId == 0)
				eventId = masterEventId;
			IDevUtil _util = Application.getTheApp().GetDeviceFactory()
					.GetUtil();
			String urlForKey = _util.prepareImageUrl(url);
			String[] params = { urlForKey };
			DAOInstanceData idata = StoreMgr.FilterResultStore
					.GetRowsForRawSQL(sql, params, eventId);
			int adminUploaded = 0;
			if (idata.RecordList != null && idata.RecordList.size() > 0) {
				DAOInstanceData inst = (DAOInstanceData) idata.RecordList
						.elementAt(0);
				adminUploaded = Integer.parseInt(((DAOPropertyData) inst.DataList
						.elementAt(0)).Value);
			}
			if (adminUploaded == 1) {
				isAdminUploaded = true;
			}
		} catch (Exception e) {
		}
		return isAdminUploaded;
	}

	/**
	 * Tests for the type names anywhere in the text after the last '/', so "a/b/report.pdf"
	 * passes, and so does a segment that merely contains "jpg". A url with no '/' makes
	 * substring(-1) throw out of this method.
	 */
	public static Boolean offlineDownloadSupported(String url) {
		String fileName = url.substring(url.lastIndexOf('/'));
		if (fileName.indexOf("png") > -1 || fileName.indexOf("jpeg") > -1
				|| fileName.indexOf("jpg") > -1 || fileName.indexOf("pdf") > -1
				|| fileName.indexOf("svg") > -1
				|| fileName.indexOf("docx") > -1) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * A row at 1 can only be a download cut short before its Notify arrived, because nothing is in
	 * flight at startup.
	 */
	void reQueuePendingDownloads() {
		try {
			int eventId = Application.getMasterEventId();
			String sql = "UPDATE DocumentManager SET cStatus = 3 WHERE cStatus = 1";
			StoreMgr.getDevStore(eventId).execRawSql(sql, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The status passed in decides which buttons the dialog offers, and the url and property id
	 * are handed on to AddDocToDownload.
	 */
	public void handleResourceClick(View v, String url, int status, int eventId, String PropId){
		DocumentsDialog dlg = new DocumentsDialog(v.getContext(), status, url,eventId, PropId);
		dlg.show();
	}
	
	class DocumentsDialog extends Dialog implements android.view.View.OnClickListener
	{
	    public DocumentsDialog(Context context, int status, String url, int eventId, String PropId)
	    {
	        super(context);
	        _docStatus = status;
	        _url = url;
	        _eventId = eventId;
	        _propId = PropId;
	    }
	    private int _docStatus;
	    private String _url;
	    private int _eventId;
	    private String _propId;
	    private Button openDocButton;
		private Button downloadDocButton;
		private Button emailDocButton;
		private Button cancelButton;
		private Button deleteDocButton;
	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setTitle("Choose an action...");
	        setContentView(ADDConstants.CustomR.layout.offlinedocumentdialog());
	        openDocButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.openDocButton());
	        downloadDocButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.downloadDocButton());
	        emailDocButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.emailDocButton());
	        cancelButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.cancelButton());
	        deleteDocButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.deleteButton());
	        cancelButton.setOnClickListener(this);
	        emailDocButton.setOnClickListener(this);
	        downloadDocButton.setOnClickListener(this);
	        openDocButton.setOnClickListener(this);
	        deleteDocButton.setOnClickListener(this);
	        // Downloading or downloaded documents lose the download button; a running download
	        // cannot be deleted, and a failed one cannot be opened or emailed. These checks apply
	        // only where showDeleteButton holds.
	        if(_docStatus == 2 || _docStatus == 1)
	        	downloadDocButton.setVisibility(View.GONE);
	        if(_docStatus == 1 && showDeleteButton())
	        	deleteDocButton.setVisibility(View.GONE);
	        if(_docStatus == -1 && showDeleteButton()){
	        	openDocButton.setVisibility(View.GONE);
	        	emailDocButton.setVisibility(View.GONE);
	        }
	        // Admin-uploaded documents can never be deleted here, whatever their status.
	        if(!showDeleteButton() || isAdminUploaded(_url))
	        	deleteDocButton.setVisibility(View.GONE);
	    }

	    @Override
	    public void onClick(View v)
	    {	int key = v.getId();
		    if (key == ADDConstants.CustomR.id.DocumentDownloadDialog.openDocButton()) 
		    {
		    	try {
		    		IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
					String urlForKey = _util.prepareImageUrl(_url);
					// The local file is used only when the status is 2; in every other case the
					// remote url is opened instead, with PDFs going to launchPdfInBrowser.
					int localFileStatus = getDownloadStatus(urlForKey);
					String localPath = getDownloadedPath(urlForKey);
					String mimeType = _util.getMIMETypeOfaFile(urlForKey);
					if(localPath==null || localPath.length()==-1 || localPath == "" || localFileStatus!=2)
						localPath = _url;
					if(localFileStatus == 2 && !mimeType.equals("application/pdf")){
						_util.launchFileInBrowser(localPath);
					}else if(localFileStatus == 2 && mimeType.equals("application/pdf")){
						_util.openPdfFile(localPath);
					}
					else if(localFileStatus != 2 && mimeType.equals("application/pdf")){
						_util.launchPdfInBrowser(localPath);
					}else{
						_util.launchBrowser(localPath);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				} 
		    }
		    if (key == ADDConstants.CustomR.id.DocumentDownloadDialog.downloadDocButton()) 
		    {
		    	IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
				if(!cs.isConnected()){
					Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
			 		dismiss();
			 		return;
		    	}
		    	// The information alert is shown before the url is queued, and it does not wait
		    	// for the user's OK.
		    	AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    	AlertDialog dlg = builder.create();
		    	dlg.setMessage("This file will be downloaded to My Tote Bag. You can access this file without an internet connection once it has successfully downloaded. Please check My Tote Bag under the My Meeting menu.");
		    	dlg.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dlg.show();
				AddDocToDownload(_url,_eventId, _propId);
		    }
		    if (key == ADDConstants.CustomR.id.DocumentDownloadDialog.emailDocButton()) 
		    {
		    	IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
		    	_util.launchEmailClient(null, null, _url);
		    }
		    if(key == ADDConstants.CustomR.id.DocumentDownloadDialog.deleteButton()){
		    	deleteDownloadedFile(_url);
		    }
		    // Every button closes the dialog; the only early return is the no-connection case,
		    // which dismisses it itself.
		    dismiss();
		    // The refresh comes after dismiss, so the list below shows the deleted file's new
		    // state.
		    if(key == ADDConstants.CustomR.id.DocumentDownloadDialog.deleteButton()){
		    	refreshMyDownloadsLayout();
		    }
	    }
	}
}
