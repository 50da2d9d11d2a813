package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.SessionManager;
import com.bridelin.storageServer.api.BandwidthExceededException;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryConditionsException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.StorageServerIOException;
import com.bridelin.util.QuirkyUserAgent;
import com.bridelin.util.api.ServletUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Upload {



	public static final String ACTION_UPLOAD = "upload";

	public static final String SUBACTION_FILE= "file";
	public static final String SUBACTION_PRINT_NEW_FOLDER = "directory";
	public static final String SUBACTION_PRINT= "print";
	

	public static String getPrintUploadPath(String p_fileName, String p_goBackTo) {
		return WebuiUtil.getWebuiPath(p_fileName,
								ACTION_UPLOAD,
								SUBACTION_PRINT,
								p_goBackTo);
	}
	
	public static String getPrintNewFolderPath(String p_parentDirName, String p_goBackTo) {
		return WebuiUtil.getWebuiPath(p_parentDirName, 
								ACTION_UPLOAD, 
								SUBACTION_PRINT_NEW_FOLDER, 
								p_goBackTo);
	}
	
	public static String getFileUploadPath(String p_fileName, String p_goBackTo) {
		return WebuiUtil.getWebuiPath(p_fileName,
								ACTION_UPLOAD,
								SUBACTION_FILE,
								p_goBackTo);
	}

	
	protected static void dispatchUpload(RequestData p_rd) throws Exception {

		if (!WebuiServlet.canUserWrite(p_rd,p_rd.getEntryName())) {
			throw new EntryWriteException(p_rd.getVirtualServer(),p_rd.getEntryName(),p_rd.getContext());
		}
		
		try {
			
			if (p_rd.getSubaction().equals(SUBACTION_PRINT)) {
				printUploadFile(p_rd,ServletUtil.getStringParameter(p_rd.getReq(),"portalUploadError",null));
			} else if (p_rd.getSubaction().equals(SUBACTION_PRINT_NEW_FOLDER)) {
				printUploadDir(p_rd,null);
			} else if (p_rd.getSubaction().equals("createdirectory")) {
				createDirectory(p_rd);
			} else if (p_rd.getSubaction().equals(SUBACTION_FILE)) {
				uploadFile(p_rd,false);
			} else {
				throw new Exception("Upload:10 -- invalid subaction for upload");
			}
	
		} catch (Exception l_e) {
			// Rolls back first so a partial change is not committed; a failed rollback is ignored
			// so the error page still prints.
			try { p_rd.getContext().rollbackContext(); } catch (BridelinException l_xe) { }
			//protect for errors in servlet response
			if (l_e instanceof StorageServerIOException || l_e instanceof IOException) {
				WebuiServlet.printErrorPage(p_rd, "UNKNOWN_UPLOAD_ERROR", false);
				WebuiLog.logInfo("Upload:67", "An unexpected exception was caught in Upload", l_e);
			} else if(l_e instanceof EntryPermissionDeniedException) {
				try{
					printUploadFile(p_rd, "UPLOAD_PERMISSIONS_ERROR");
				}catch(Exception l_febe){//in addition to no permissions the selected directory might not exist anymore so we need to catch that too
					WebuiServlet.printErrorPage(p_rd, "UPLOAD_PERMISSIONS_ERROR", true);
				}
				WebuiLog.logInfo("Upload:72", "Entry read exception", l_e);
			} else {
				WebuiServlet.printErrorPage(p_rd, "UNKNOWN_UPLOAD_ERROR", false);
				WebuiLog.logError("Upload:114", "An unexpected exception was caught in Upload", l_e);
			}
		}

	}


	private static void createDirectory(RequestData p_rd) throws BridelinException, java.lang.Exception
	{
		String l_newDirName = ServletUtil.getStringParameter(p_rd.getReq(), "NEWDIR1", null);
		if ((l_newDirName == null) || (l_newDirName.equals("")))
		{
			//If no new folder name is specified, then just back out
			WebuiServlet.printView(p_rd, p_rd.getEntryName());
		}
		else
		{
			//Try to create the new folder
			try {
				CreateDirectoryData l_createData = new CreateDirectoryData(p_rd.getVServer(),
																	p_rd.getEntryName(),
																	l_newDirName,
																	p_rd.getContext().getContextUser().getPrincipalID());
				FileSystem.createDirectory(l_createData,p_rd.getContext());
				
				//Reload the folder to avoid cached views.
				NavigationAppletUtil.reloadDirectory(p_rd,p_rd.getEntryName());

			} catch (DuplicateEntryException l_dee) {
			//Folder, file, or webfolder already exists with that name
				p_rd.getContext().rollbackContext();
				//Return to the "Create Folder" page, with an error message regarding the collision
				printUploadDir(p_rd, "DIRECTORY_EXISTS");
				return;
			} catch (EntryLockedException l_ele) {
				p_rd.getContext().rollbackContext();
				printUploadDir(p_rd, "ENTRY_LOCKED");
				return;
			} catch (InvalidEntryNameException l_iene) {
				p_rd.getContext().rollbackContext();
				String l_error = "INVALID_NAME";
				// Names containing "& %" get a more specific message.
				if (l_newDirName.indexOf("& %") != -1)
					l_error = "INVALID_STRING_IN_NAME";
				printUploadDir(p_rd, l_error);
				return;
			}
			WebuiServlet.printView(p_rd, p_rd.getEntryName());
		}
	}



	protected static void uploadFile(RequestData p_rd, boolean p_portal) throws Exception {
		boolean l_bHasSetOverwriteFlag = false;
		boolean l_bAnyFilesFound = false;
		HashMap l_errorMap = new HashMap();

		String l_targetEntryName = null;//targetpath parameter comes in with the http request and is the location where this file will be placed
		try{
			FileSystemEntry l_target=null;
			FileSystemFile l_file=null;
	
			String l_type=p_rd.getReq().getContentType();
			
			if (l_type == null) {
				// Without a Content-Type header there is no boundary to split the body on.
				throw new Exception("Upload:178 - missing Content-Type header in request" + getRequestDiagnostics(p_rd.getReq()));
			}
			
			if (!l_type.toLowerCase().startsWith("multipart/form-data")) {
				throw new Exception("Upload:179 -- request body must be multipart/form-data, not '" + l_type + "'");
			}
	
			String l_boundary=getMultipartBoundary(p_rd.getReq());
	
			MultipartInputStream l_in=new MultipartInputStream(p_rd.getReq().getInputStream(),l_boundary);
	
			String l_line=null;
	
			//look for first boundary
			l_line=l_in.readLine();
			
			if (l_line == null) {
				throw new Exception("Upload:60 - No Boundary Sent In Upload" + getRequestDiagnostics(p_rd.getReq()));
			}
			
			if (!l_line.startsWith(l_boundary)) {
				throw new Exception("Upload:70 - first line is not a boundary [" + l_boundary + "], but it is [" + l_line + "]" + getRequestDiagnostics(p_rd.getReq()));
			}
	
	
			//when we get here, we know that we have a boundary marker, so start parsing
			//the form request
			while (true) {
				//read line looking for name field, which corresponds to fieldname
				l_line=l_in.readLine();
				
				String l_bufferLine=null;
				if (l_line==null || l_line.equals("")) {
					// A blank or missing line where a part header should be ends the parsing.
					break;	//break if there's a null or blank line (we know we're going to the form data, which can't be null and can't start with whitespace)
				}
	
				String l_lowerLine=l_line.toLowerCase();
	
	
				// Some clients put the filename attribute on the following header line; when it
				// appears there, the two lines are joined so one parse sees name and filename
				// together.
				if (l_lowerLine.indexOf("filename")<0) {
					//filename isn't here either, so read another line down
					l_bufferLine=l_in.readLine();
					// If the second line was not merged it is kept in l_bufferLine and used later
					// as the first header line of the part, so no line is lost. A null return
					// here, at end of stream, fails with a NullPointerException.
					l_lowerLine=l_bufferLine.toLowerCase();
					//if the filename is here, then combine the two
					if (l_bufferLine.indexOf("filename")>=0) {
						l_line+=l_bufferLine;
						l_bufferLine=null;
					}
				}
	
				l_lowerLine=l_line.toLowerCase();
				//gather parameter name (filename should come afterword)
				int l_start=l_lowerLine.indexOf("content-disposition: form-data;");
				if (l_start==-1) {
					throw new Exception("Upload:207 - can't find content-disposition  in line [" + l_line + "]" + getRequestDiagnostics(p_rd.getReq()));
				}
				
				// The search starts past the 31-character "content-disposition: form-data;"
				// prefix, so a "name=" inside that prefix can never match.
				l_start=l_lowerLine.indexOf("name=\"",l_start+31);
				if (l_start==-1) {
					throw new Exception("Upload:90");
				}
				// Searches for the closing quote from 7 characters past the match, one past the
				// 6-character name=" prefix; a one-character name therefore finds no closing quote
				// here and falls back to the end of the line.
				int l_end=l_lowerLine.indexOf("\"",l_start+7);
				if (l_end==-1) {
					//no closing quote: take the name up to the end of the line
					l_end=l_lowerLine.length();
					if(l_end<=l_start){
						throw new Exception("Upload:812");
					}
				}
				// Offsets found in the lower-cased copy are applied to the original line, so the
				// parameter name keeps its original case; both strings have the same length for
				// the headers handled here.
				String l_name=l_line.substring(l_start+6,l_end);  //+6 to remove name="
				if(WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("Upload:306", "The next line is " + l_line);
					WebuiLog.logTrace("Upload:309","The next parameter name is " + l_name);
				}
				if(l_name.equals("targetpath"))
				{
					//targetpath is a parameter that precedes the actual file
					String l_value=ServletUtil.httpSafe2String(readParameter(l_in,l_boundary));
					l_target=FileSystem.getEntry(p_rd.getVServer(),l_value,false,p_rd.getContext());
					if(l_target!=null)
					{
						l_targetEntryName = l_target.getName();
					}
					//check that the target is writeable and that bandwidth is left
	
					if(!p_rd.getContext().isEntryWriteable(l_target)) {
						throw new EntryWriteException(l_target.getVirtualServer(),l_targetEntryName,p_rd.getContext());
					}
					// With no bandwidth left the work is rolled back and only one message is
					// printed, and only while the response is still uncommitted.
					if(!p_rd.getContext().verifyBandwidth(p_rd.getVServer(),l_targetEntryName,p_rd.getContext())) {
						p_rd.getContext().rollbackContext();
						if(!p_rd.getRes().isCommitted()){
							//only give one error
							if(p_portal){
								Portal.printPortalMsgPage(p_rd,"BANDWIDTH_EXCEEDED", false);
							}
							else{
								printUploadFile(p_rd, "BANDWIDTH_EXCEEDED");
							}
						}
						else{
							WebuiLog.logError("Upload:287","Could not report bandwidth exceeded to user.");
						}
						return;
					}
	
					// Parts named targetpath, Upload and overwrite are read in full and do not go
					// through the file handling below.
					continue;
				}//endif targetpath
				
				if(l_name.equals("Upload"))
				{
					//Upload is the submit button on an upload form; its value is skipped
					readParameter(l_in,l_boundary);
					continue;
				}
	
				if (l_name.equals("overwrite")) {
					//overwrite is a parameter that tells the server whether to overwrite files in the targetpath directory or not
					String l_value = readParameter(l_in, l_boundary);
					if ("overwrite-true".equals(l_value)) {
						l_bHasSetOverwriteFlag = true;
					}
					continue;
				}
				
				//we know we haven't got our target, name, boundary, or Upload tags
				//what should be left is the filename of the file we're transferring
	
				//look for filename field on the line
				l_start=l_lowerLine.indexOf("filename=", l_end+2);  //end of name
				if(l_start>=0)
				{
					l_start=l_start+9;  //+9 to remove filename=
					// the file name may or may not be quoted
					if(l_line.charAt(l_start)=='"')
					{
						//Find the last quote on the line, so that we can be sure that we've got ALL of the file name with it
						l_start++;
						// Takes the last quote on the line so that quotes inside the file name
						// stay in it; with no closing quote the name runs to the end of the line,
						// and two adjacent quotes mean an empty name, marked by start = -1.
						l_end=l_line.lastIndexOf("\"");
						if(l_end < l_start)
						{
							l_end = l_lowerLine.length();
						}
						else
						{
							if(l_end == l_start)
								//empty quoted file name
								l_start = -1;
						}
					}
					else
					{
						//file name has no leading quote
						l_end = l_line.indexOf(" ",l_start+1);  //find end of file name (look for whitespace)
						if(l_end<0) l_end=l_line.length();   //just read to end of line
					}
				}
	
				//If we got a filename, find the filename field...
				if(l_start>-1)
				{
					//search to make sure that there are no spaces leading this file name
					while(l_start < l_line.length() && l_line.charAt(l_start)==' ')
					{
						l_start++;
					}
	
					if(WebuiLog.m_bTraceOn)
					{
						WebuiLog.logTrace("Upload:368","We're trying to parse " + l_lowerLine);
						WebuiLog.logTrace("Upload:369","We decided that start was at " + l_start + " and end was at " + l_end);
						WebuiLog.logTrace("Upload:370","So the filename is " + l_line.substring(l_start,l_end));
					}
				}
	
				
				String l_suggestedFileName = null;  // this is the file name that the browser suggested we receive
				// A part with no usable filename leaves l_suggestedFileName null; for a directory
				// target this makes l_fileName null, and the part is read later as a plain form
				// parameter.
				if(l_start==-1 || l_end==-1) {  //if this is true, we don't have a file name (empty file)
					
				} else {
					l_suggestedFileName = l_line.substring (l_start, l_end);
					//let the user agent helper fix up the received file name
					QuirkyUserAgent l_qua = new QuirkyUserAgent(p_rd.getReq());
	
					if(WebuiLog.m_bTraceOn)
					{
						WebuiLog.logTrace("Upload:347","Received file named: '" + l_suggestedFileName + "'");
					}
					l_suggestedFileName = l_qua.fixReceivedFilename(l_suggestedFileName);
					if(WebuiLog.m_bTraceOn)
					{
						WebuiLog.logTrace("Upload:353","Converted to file named: '" + l_suggestedFileName + "'");
					}
					if(l_suggestedFileName.equals(""))
					{
						// An empty name after the user-agent fix-up becomes "UNKNOWN", which the
						// body step below treats as a signal to discard the part.
						l_suggestedFileName = "UNKNOWN";
					}
				}
	
				
				String l_fileName = null;	//the filename that we decide on for the desired storage location of this file
				String l_parentName = null;
				boolean l_bCheckOverwriteFlag = false;
				// Uploading onto a file replaces that file under its own name, whatever name the
				// browser suggested, and does not ask for the overwrite check. An empty file slot
				// (filename="") is read as a plain parameter and leaves the file as it is.
				if(l_target instanceof FileSystemFile)
				{
					l_fileName = (l_suggestedFileName == null && l_lowerLine.indexOf("filename=") >= 0) ? null : FileSystemUtil.getBaseName(l_targetEntryName);
					l_bCheckOverwriteFlag = false;
					l_parentName = FileSystemUtil.getParentFullName(l_targetEntryName);
				}
				else if(l_target instanceof FileSystemDirectory)
				{
					l_fileName = l_suggestedFileName;
					if(l_suggestedFileName != null && !l_suggestedFileName.equals("UNKNOWN"))
					{
						//Combine the file name with the name of the target directory to see
						//whether the upload will replace an existing file.
						String l_fullNewName = l_targetEntryName + "/" + l_fileName;
						if(WebuiLog.m_bTraceOn)
						{
							WebuiLog.logTrace("Upload:413", "We believe this file will be named: " + l_fullNewName);
						}
	
						// An existing entry of that name only marks the upload for the overwrite
						// warning; the file is still created with overwrite on, and the warning is
						// cleared later if the form asked to overwrite.
						FileSystemEntry l_existingFile = FileSystem.getEntry(p_rd.getVServer(), l_fullNewName, true, p_rd.getContext());
						l_bCheckOverwriteFlag = (l_existingFile != null);
					}
					l_parentName = l_targetEntryName;
				}
				else
				{
					// l_target is still null if no targetpath part came before the file part, so
					// this is also the error for a missing or unknown target.
					throw new Exception("Upload:288 - can't upload to resource type");
				}
	
				if(WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("Upload:420","At this point, we believe the file name is '" + l_fileName + "'");
				}
	
				// Reuses the header line read ahead during filename detection, or reads the next
				// one, before scanning the remaining part headers.
				if(l_bufferLine==null) {
					l_line=l_in.readLine();
				} else {
					l_line = l_bufferLine;
				}
				if(WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("Upload:443", "The next line (looking for content-type) is : " + l_line);
				}
				if (l_line == null) {
					break;
				}
	
				String l_contentType=null;
				
				//read lines until blank line, looking for  CONTENT-TYPE
				
				while(l_line!=null && !l_line.equals("")) {
					l_lowerLine=l_line.toLowerCase();
					if (l_lowerLine.startsWith("content-type")) {
						l_start=l_lowerLine.indexOf(":");
						l_contentType=l_lowerLine.substring(l_start+1).trim();
					}
					//other part headers are skipped
					l_line=l_in.readLine();
					
					if(WebuiLog.m_bTraceOn)
					{
						WebuiLog.logTrace("Upload:465", "The next line (looking for content-type) is :\n" + l_line);
					}
				}
	
				if (l_fileName==null) {
					String l_value=readParameter(l_in, l_boundary);
					if(WebuiLog.m_bTraceOn)
					{
						WebuiLog.logTrace("Upload:449","This is an unexpected parameter called '" + l_name + "' whose value is '" + l_value + "'");
					}
					continue;
				}
				
				// From here the stream yields body bytes of the current part until the next
				// boundary; it must switch before any body read.
				l_in.setStreamToFileMode();
	
				if(l_fileName.equals("UNKNOWN"))
				{
					//no usable file name: skip the part's body
					byte[] l_buff = new byte[200];
					// Drains the body so the stream is positioned at the next part's headers for
					// the following loop pass.
					while(l_in.read(l_buff,0,200) != -1){}
				}
				else
				{
					// A missing or generic content type is replaced by a guess from the file's
					// extension, falling back to application/octet-stream.
					if(l_contentType==null || l_contentType.equals("application/octet-stream")) {
						l_contentType=ServletUtil.getMimeType(p_rd.getServletContext(),FileSystemUtil.getBaseName(l_fileName));
						if(WebuiLog.m_bTraceOn)
						{
							if(l_contentType== null)
							{
								WebuiLog.logTrace("Upload:520","ServletUtil thinks the content type should be null, so we'll use application/octet-stream");
							}
							else
							{
								WebuiLog.logTrace("Upload:522","ServletUtil thinks the content type should be " + l_contentType);
							}
						}
						if(l_contentType==null) {
							l_contentType="application/octet-stream";
						}
					}
	
					try {
						CreateFileData l_createData = new CreateFileData(p_rd.getVServer(),
																		l_parentName,
																		l_fileName,
																		l_contentType,
																		p_rd.getUser().getPrincipalID(),
																		new SessionFreshnerInputStream(l_in,SessionManager.getSessionID(p_rd.getReq())));
						//we always overwrite files by default.  data will be rolled back if there's
						//an error
						l_createData.setOverwriteFlag(true);
						l_createData.setBandwidthUsedFlag(true);
						l_file = FileSystem.createFile(l_createData, p_rd.getContext());
						// Counted as found even when creation fails below, so a failed upload is
						// not reported as "no file selected".
						l_bAnyFilesFound = true;  
						
						if(WebuiLog.m_bTraceOn)
						{
							WebuiLog.logTrace("Upload:431","Successful upload of file " + l_file.getName() + ", content-type " + l_contentType);
						}
						if(l_bCheckOverwriteFlag && !l_bHasSetOverwriteFlag)
						{
							attachFileToError(l_errorMap, "FILE_UPLOAD_NO_OVERWRITE", l_suggestedFileName);
						}
						else
						{
							attachFileToError(l_errorMap, "NO_ERROR", l_suggestedFileName);
						}
					} catch (Exception l_e) {
						if(WebuiLog.m_bTraceOn)
						{
							WebuiLog.logTrace("Upload:499","We seem to have an exception.  The type is " + l_e.getClass() + " and the file is " + l_suggestedFileName);
						}
						l_bAnyFilesFound = true;
						
						//throw the rest of the input stream away.
						try
						{
							// Drains the rest of the failed part so parsing can continue with the
							// next part; errors while draining are ignored.
							byte[] l_bytes = new byte[8192];
							int l_testVal = 0;
							while(l_testVal != -1)
							{
								l_testVal = l_in.read(l_bytes);
							}
						}
						catch(Exception l_exc){}
	
						if(l_e instanceof EntryDeleteException)
						{
							attachFileToError(l_errorMap, "UPLOAD_DELETE", l_suggestedFileName);		//permissions...
						}
						else if(l_e instanceof RecursiveDeleteException)
						{
							attachFileToError(l_errorMap, "UPLOAD_DELETE", l_suggestedFileName);		//permissions...
						}
						else if(l_e instanceof EntryLockedException)
						{
							attachFileToError(l_errorMap, "UPLOAD_LOCKED", l_suggestedFileName);
						}
						else if(l_e instanceof InvalidEntryNameException)
						{
							attachFileToError(l_errorMap, "INVALID_NAME", l_suggestedFileName);
						}
						else if(l_e instanceof QuotaExceededException)
						{
							attachFileToError(l_errorMap, "NO_ROOM", l_suggestedFileName);		//no room
						}
						else if(l_e instanceof EntryConditionsException)
						{
							attachFileToError(l_errorMap, "UPLOAD_PERMISSIONS", l_suggestedFileName);		//permissions...
						}
						else if(l_e instanceof NoSuchParentDirectoryException)
						{
							attachFileToError(l_errorMap, "PARENT_FOLDER_DOES_NOT_EXIST", l_suggestedFileName);		//parent directory does not exist
						}
						else if(l_e instanceof EntryWriteException)
						{
							attachFileToError(l_errorMap, "UPLOAD_PERMISSIONS", l_suggestedFileName);
						}
						else if(l_e instanceof EntryPermissionDeniedException)
						{
							attachFileToError(l_errorMap, "UPLOAD_PERMISSIONS", l_suggestedFileName);
						}
						else if(l_e instanceof DuplicateEntryException)
						{
							attachFileToError(l_errorMap, "UPLOAD_DIREXISTS", l_suggestedFileName);
						}
						else
						{
							//rethrow anything else
							throw l_e;
						}
					}
				}
	
			}   //end loop while looking for filenames / content types (could be many, all in one upload)
	
			// With the overwrite box checked, files that replaced existing ones count as plain
			// successes; e.g. NO_ERROR [a] and FILE_UPLOAD_NO_OVERWRITE [b] become NO_ERROR [a,
			// b].
			if(l_bHasSetOverwriteFlag)
			{
				//We treat it like it's OK if we tried to overwrite a file and it worked!
				Vector l_overwriteErrors = (Vector) l_errorMap.get("FILE_UPLOAD_NO_OVERWRITE");
				if(l_overwriteErrors != null)
				{
					Vector l_noErrors = (Vector) l_errorMap.get("NO_ERROR");
					if(l_noErrors != null)
					{
						for(int i=0; i<l_overwriteErrors.size(); i++)
						{
							l_noErrors.addElement(l_overwriteErrors.elementAt(i));
						}
					}
					else
					{
						l_errorMap.put("NO_ERROR",l_overwriteErrors);
					}
					l_errorMap.remove("FILE_UPLOAD_NO_OVERWRITE");
				}  //endif there were files in the overwrite error list already
			}  //endif they've checked overwrite
	
			// After this loop l_error holds the first key found that is not NO_ERROR, and the
			// portal page reports that one; HashMap order decides which when there are several.
			boolean bOnlyNoError = true;
			Iterator iter = l_errorMap.keySet().iterator();
			String l_error = null;
			while(iter.hasNext()){
				l_error = (String) iter.next();
				if(!l_error.equals("NO_ERROR")){
					bOnlyNoError = false;
					break;
				}
			}
			// Nothing was uploaded: the transaction is rolled back and the form is shown again
			// with the error map.
			if(!l_bAnyFilesFound){
				p_rd.getContext().rollbackContext();
				p_rd.getReq().setAttribute("uploadErrors",l_errorMap);
				if(p_portal){
					Portal.printPortalMsgPage(p_rd,"NO_FILE_SELECTED", false);
				}
				else{
					printUploadFile(p_rd, "NO_FILE_SELECTED");
				}
			}
			else if(bOnlyNoError){
				p_rd.getReq().setAttribute("forceRefresh", Boolean.TRUE);
				if(p_portal){
					Portal.printPortalMsgPage(p_rd,"SUCCESS_FILE_UPLOAD", true);
				}
				else{
					WebuiUtil.goBack(p_rd, p_rd.getEntry().getName());
				}
			}
			else{
				p_rd.getReq().setAttribute("uploadErrors",l_errorMap);
				p_rd.getContext().rollbackContext();
				if(p_portal){
					Portal.printPortalMsgPage(p_rd,l_error, false);
				}
				else{
					printUploadFile(p_rd, "SOME_ERRORS_OCCURRED");
				}
			}
		} catch (QuotaExceededException l_uqee) {
			if(p_portal){
				Portal.printPortalMsgPage(p_rd,"NO_ROOM",false);
			}
			else{
				printUploadFile(p_rd, "NO_ROOM");
			}
		} catch (BandwidthExceededException l_ubee) {
			//we don't have bandwidth!
			p_rd.getContext().rollbackContext();
			if(!p_rd.getRes().isCommitted()){
				//only give one error
				if(p_portal){
					Portal.printPortalMsgPage(p_rd,"BANDWIDTH_EXCEEDED", false);
				}
				else{
					printUploadFile(p_rd, "BANDWIDTH_EXCEEDED");
				}
			}
			else{
				WebuiLog.logError("Upload:669","Could not report bandwidth exceeded to user.");
			}
		} catch (EntryWriteException l_ewe) {
			if(p_portal){
				Portal.printPortalMsgPage(p_rd,"UPLOAD_PERMISSIONS",false);
			}
			else{
				printUploadFile(p_rd, "UPLOAD_PERMISSIONS");
			}
		}
	}


	protected static void printUploadFile(RequestData p_rd, String p_error) throws Exception {
		Vector l_actionFiles = p_rd.getActionFiles();
		// Several selected items prints the view with a warning instead of the form.
		if(l_actionFiles.size()>1)
		{
			//NOTE: Upload should not occur with more than one item selected.
			WebuiServlet.printView(p_rd, p_rd.getEntryName(), "SELECT_ONLY_ONE_DIRECTORY_UPLOAD");
			return;
		}

		FileSystemEntry l_targetEntry = null;
		String l_targetUploadName = p_rd.getEntryName();
		if(l_actionFiles.size()==1)
		{
			FileSystemEntry l_selectedEntry = FileSystem.getEntry(p_rd.getVServer(), (String) l_actionFiles.elementAt(0),  false, p_rd.getContext());
			if(l_selectedEntry != null)
			{
				l_targetUploadName = l_selectedEntry.getName();
			}
		}

		l_targetEntry = FileSystem.getEntry(p_rd.getVServer(), l_targetUploadName,  false, p_rd.getContext());
		if (l_targetEntry != null) {
			p_rd.getReq().setAttribute("fileSystemEntry",l_targetEntry);
			p_rd.getReq().setAttribute("formTarget",getFileUploadPath(l_targetUploadName, p_rd.getGoBackTo()));
			p_rd.getReq().setAttribute("cancelTarget",WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
			p_rd.getReq().setAttribute("numbertoupload",new Integer(ServletUtil.getIntParameter(p_rd.getReq(), "numbertoupload", 1)));
			JSPManager.doJSP("uploadfile.jsp",p_rd,p_error);
		} else {
			WebuiServlet.printErrorPage(p_rd, "UPLOAD_LOCATION_ERROR", false);
		}

	}



	private static void printUploadDir(RequestData p_rd, String p_error) throws Exception
	{
		Vector l_actionFiles = p_rd.getActionFiles();
		if(l_actionFiles.size()>1)
		{
			//NOTE: Uploading New Folder should not occur with more than one item selected.
			WebuiServlet.printView(p_rd, p_rd.getEntryName(), "SELECT_ONLY_ONE_DIRECTORY_FOLDER");
			return;
		}
		if(l_actionFiles.size()==1)
		{
			//Verify it's a directory
			FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), (String) l_actionFiles.elementAt(0),  false, p_rd.getContext());
			// A selection that is not a directory prints the view with a warning instead of the form.
			if(	!(l_entry instanceof FileSystemDirectory) )
			{
				//This is not a directory
				WebuiServlet.printView(p_rd, p_rd.getEntryName(), "SELECT_ONLY_ONE_DIRECTORY_FOLDER");
				return;
			}
			else
			{
				p_rd.setEntryName((String) l_actionFiles.elementAt(0));
			}
		}
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(),  false, p_rd.getContext());
		if (l_entry != null)
		{
			p_rd.getReq().setAttribute("fileSystemEntryName",l_entry.getName());
			p_rd.getReq().setAttribute("formTarget", WebuiUtil.getWebuiPath(p_rd, ACTION_UPLOAD, "createdirectory"));
			JSPManager.doJSP("uploaddirectory.jsp",p_rd,p_error);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "UPLOAD_LOCATION_ERROR", false);
		}
	}



	private static String readParameter(MultipartInputStream p_in, String p_boundary) throws Exception
	{
		// Collects lines until the next boundary or end of stream, joined with CRLF; the trailing
		// CRLF is cut off, and an empty collection returns null.
		String s;
		StringBuffer l_sbuf=new StringBuffer();
		while ((s=p_in.readLine())!=null && !s.startsWith(p_boundary))
		{
			l_sbuf.append(s+"\r\n");
		}
	
		if (l_sbuf.length()==0) return null;
		l_sbuf.setLength(l_sbuf.length()-2);
		return l_sbuf.toString();
	}


	/**
	 * Groups file names under an error key; each key maps to a Vector of file names in upload
	 * order.
	 */
	private static void attachFileToError(HashMap p_errorMap, String p_error, String p_filePath)
	{
		if(WebuiLog.m_bTraceOn)
		{
			WebuiLog.logTrace("Upload:714","Adding an error to the error map. : " + p_error + " associated with file: '" + p_filePath + "'" );
		}
		Vector l_files = (Vector) p_errorMap.get(p_error);
		if(l_files == null)
		{
			l_files = new Vector(1);
			p_errorMap.put(p_error,l_files);
		}
		l_files.addElement(p_filePath);
	}

	private static String getMultipartBoundary(HttpServletRequest p_req) throws Exception
	{
		String l_contentType = p_req.getContentType();
		int l_index = l_contentType.indexOf("boundary=");
		if (l_index == -1) {
			throw new Exception("Upload:590 -- can't find file boundary");
		}

		// Multipart delimiters in the body are "--" followed by the boundary value; anything after
		// "boundary=", including any later parameters or quotes, is kept as-is.
		return "--" + l_contentType.substring(l_index+9);
	}

	private static String getRequestDiagnostics(HttpServletRequest p_req) {
		Enumeration l_hdrs = p_req.getHeaderNames();
		String l_headers = "";
		while (l_hdrs.hasMoreElements()) {
			String key = (String) l_hdrs.nextElement();
			l_headers = l_headers + "[" + key + "=" + p_req.getHeader(key) + "] ";
		}
		
		return "; Headers: " + l_headers;
	}


	private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/Upload.java,v 42.18 2005/01/21 00:44:19 awoodward Exp $");
}
