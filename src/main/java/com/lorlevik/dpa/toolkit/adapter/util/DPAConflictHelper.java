/*
 * Collects overrideable and non-overrideable conflicts, each with an object list of identified
 * objects, into a JAXB ConflictResolution tree; it can also merge a conflict file into that tree.
 * Each add method registers the conflict's object list in olistMap, so addObjectToConflict finds
 * the list when given back the conflict object. write validates, marshals and, only on success,
 * resets the tree, so the next add starts a new document through init. throwConflictException
 * turns the collected set into an exception instead of a file.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import com.lorlevik.dpinfra.jaxb.conflicts.ConflictResolution;
import com.lorlevik.dpinfra.jaxb.conflicts.Conflicts;
import com.lorlevik.dpinfra.jaxb.conflicts.Dpobject;
import com.lorlevik.dpinfra.jaxb.conflicts.Message;
import com.lorlevik.dpinfra.jaxb.conflicts.NonOverrideableConflict;
import com.lorlevik.dpinfra.jaxb.conflicts.ObjectFactory;
import com.lorlevik.dpinfra.jaxb.conflicts.ObjectList;
import com.lorlevik.dpinfra.jaxb.conflicts.OverrideableConflict;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builds one conflict-resolution document in static state shared by every caller. Callers add
 * conflicts, attach objects, then write, which validates, marshals and clears the set. Calls from
 * different threads work on the same set, one call at a time.
 */
public class DPAConflictHelper {
    /**
     * init creates factory, cr and conflicts together, and clean nulls cr and conflicts together;
     * conflicts being null means no document is in progress.
     */
    private static ObjectFactory factory = null;
    private static ConflictResolution cr = null;
    private static Conflicts conflicts = null;
    private static final String CONFLICT_FILENAME = "conflict.xml";
    // object list of each conflict added so far, keyed by the conflict
    private static HashMap<Object, ObjectList> olistMap = new HashMap<Object, ObjectList>();
    /**
     * Bundle name passed to DPAException for the localized user-process and directory errors
     * raised here.
     */
    private static final String RESOURCE = utilResource.class.getName();

	private DPAConflictHelper(){
	}
	
	/**
	 * Starts a new document only when none is in progress, so repeated adds append to the same
	 * set; every add method calls this first.
	 */
	private static void init() throws DPAException{
		if(null == conflicts){
			factory = new ObjectFactory();
			cr = factory.createConflictResolution();
			conflicts = factory.createConflicts();
			cr.setConflicts(conflicts);
		}
	}
	
	/**
	 * Drops the finished tree so the next init builds a fresh one; olistMap entries are left as
	 * they are.
	 */
	private static void clean(){
		if(conflicts != null){
			conflicts = null;
		}
		if(cr != null){
			cr = null;
		}
	}
	
	/**
	 * Merges a conflict file into the current set: a non-overrideable conflict in the file
	 * replaces any held one, and overrideable ones are appended. Read failures are printed and
	 * reported as a DPAException that does not carry the cause.
	 */
	public static void addConflicts(File file) throws DPAException{
		ConflictResolution conflictResolution = null;
		try {
			conflictResolution = read(file);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DPAException("Could not read the conflict file that is created");
		} catch (JAXBException e) {
			e.printStackTrace();
			throw new DPAException("Could not read the conflict file that is created");
		}
		Conflicts fileConflicts = conflictResolution.getConflicts();
		NonOverrideableConflict nonOverrideableConflict = fileConflicts.getNonOverrideableConflict();
		if(null != nonOverrideableConflict){
			addNonOverrideableConflict(nonOverrideableConflict);
		}
		List overrideableConflictList = fileConflicts.getOverrideableConflict();
		if(null != overrideableConflictList){
			Iterator iter = overrideableConflictList.iterator();
			OverrideableConflict oc = null;
			while(iter.hasNext()){
				oc = (OverrideableConflict)iter.next();
				addOverrideableConflict(oc);
			}
		}
	}
	
	/**
	 * Gives the new conflict an empty object list when it has none and registers that list under
	 * the returned object. A message is attached only when key or value is non-null.
	 * resolutionCodes must not be null, since it goes to addAll. Pass the returned object to
	 * addObjectToConflict.
	 */
	public static synchronized OverrideableConflict addOverrideableConflict(String conflictCode, String defaultResCode,
									List resolutionCodes, String msgKey, String msgVal) throws DPAException{
		init();
		OverrideableConflict oc = factory.createOverrideableConflict();
		oc.setConflictCode(conflictCode);
		oc.setDefaultResolutionCode(defaultResCode);
		oc.getResolutionCodes().addAll(resolutionCodes) ;
		ObjectList olist = oc.getObjectList();
		if (olist == null){
			olist = factory.createObjectList();
			oc.setObjectList(olist);
		}
		olistMap.put(oc, olist);
		if(msgKey != null || msgVal != null){
			Message m = factory.createMessage();
			m.setMessageKey(msgKey);
			m.setMessageValue(msgVal);
			oc.setMessage(m);
		}
		conflicts.getOverrideableConflict().add(oc);
		return oc;
	}
	
	/**
	 * Registers a conflict built elsewhere, such as one read by addConflicts, keeping its existing
	 * object list and message.
	 */
	public static synchronized void addOverrideableConflict(OverrideableConflict oc) throws DPAException{
		init();
		ObjectList olist = oc.getObjectList();
		if (olist == null){
			olist = factory.createObjectList();
			oc.setObjectList(olist);
		}
		olistMap.put(oc, olist);
		conflicts.getOverrideableConflict().add(oc);
	}
	
	/**
	 * Only one non-overrideable conflict is held, so this replaces any earlier one.
	 */
	public static synchronized NonOverrideableConflict addNonOverrideableConflict(String conflictCode,
										String msgKey, String msgVal) throws DPAException{
		init();
		NonOverrideableConflict nonOverrideableConflict = factory.createNonOverrideableConflict();
		nonOverrideableConflict.setConflictCode(conflictCode);
		ObjectList olist = nonOverrideableConflict.getObjectList();
		if (olist == null){
			olist = factory.createObjectList();
			nonOverrideableConflict.setObjectList(olist);
		}
		if(msgKey != null || msgVal != null){
			Message m = factory.createMessage();
			m.setMessageKey(msgKey);
			m.setMessageValue(msgVal);
			nonOverrideableConflict.setMessage(m);
		}
		olistMap.put(nonOverrideableConflict, olist);
		conflicts.setNonOverrideableConflict(nonOverrideableConflict);
		return nonOverrideableConflict;
	}
	
	/**
	 * Registers a given non-overrideable conflict, keeping its object list if present, and
	 * replaces any held one.
	 */
	public static synchronized void addNonOverrideableConflict(NonOverrideableConflict nonOverrideableConflict) throws DPAException{
		init();
		ObjectList olist = nonOverrideableConflict.getObjectList();
		if (olist == null){
			olist = factory.createObjectList();
			nonOverrideableConflict.setObjectList(olist);
		}
		olistMap.put(nonOverrideableConflict, olist);
		conflicts.setNonOverrideableConflict(nonOverrideableConflict);
	}
	
	/**
	 * conflictObject must be the object returned by or passed to an add method, because the list
	 * is looked up in olistMap; otherwise olist is null and the add fails with a
	 * NullPointerException. write later rejects a null id on overrideable conflicts.
	 */
	public static synchronized void addObjectToConflict(Object conflictObject, String id, String msgKey, String msgVal) throws DPAException{
		init();
		ObjectList olist = olistMap.get(conflictObject);
		Dpobject dpobject = factory.createDpobject();
		dpobject.setId(id);
		if(msgKey != null || msgVal != null){
			Message m = factory.createMessage();
			m.setMessageKey(msgKey);
			m.setMessageValue(msgVal);
			dpobject.setMessage(m);
		}
		olist.getDpobject().add(dpobject);
	}
	
	/**
	 * Never returns normally and does not clear the set; a document must be in progress, as
	 * conflicts is read directly. Overrideable conflicts win: if there is at least one, the whole
	 * list goes into a DPAOverrideableConflictException. The non-overrideable conflict is used
	 * only when that list is empty. With neither, a DPAException with the user-process key is
	 * thrown.
	 */
	public static synchronized void throwConflictException() throws DPAOverrideableConflictException, 
														DPAConflictException, DPAException{
		DPAConflictException ce = null;
		List overrideableConflictList = conflicts.getOverrideableConflict();
		NonOverrideableConflict nonOverrideableConflict = conflicts.getNonOverrideableConflict();
		if(null != overrideableConflictList && !overrideableConflictList.isEmpty()){
			ce = new DPAOverrideableConflictException(overrideableConflictList);
		}else if(null != conflicts.getNonOverrideableConflict()){
			ce = new DPAConflictException(nonOverrideableConflict);
		}
		if(null != ce){
				throw ce;
		}else{
			throw new DPAException(RESOURCE, utilResource.ERR_USER_PROCESS, null);
		}
	}
	
	/**
	 * Returns the path written. For msgID m1, if replaceSpCharacter leaves it unchanged, the file
	 * is <adapter.home>/<adapter.temp>/distproc/m1/m1_conflict.xml. A missing directory is
	 * created, and failing that raises DIR_PATH_NOT_EXISTS with its absolute path.
	 */
	public static String write(String msgID) throws DPAException{
		String dirPath = DPAConfiguration.getConfiguration("adapter.home") + File.separator + DPAConfiguration.getConfiguration("adapter.temp")
		 + File.separator + "distproc" + File.separator ;
		dirPath += DPACommon.replaceSpCharacter(msgID);
		File f = new File(dirPath);
    	if(!f.exists()){
    		if(!f.mkdirs()){
    			throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS, new Object[] {f.getAbsolutePath()});
    		}
    	}
    	String conflictFilePath = dirPath + File.separator + DPACommon.replaceSpCharacter(msgID) + DPAConstants.FILE_SEPARATOR + CONFLICT_FILENAME;
    	File conflictFile = new File(conflictFilePath);
    	// A failure here is wrapped once more in a DPAException holding it as cause.
    	try {
			write(conflictFile);
		} catch (DPAException e) {
			throw new DPAException(e);
		}
    	return conflictFilePath;
	}
	
	/**
	 * The stream is closed in finally; an IOException on close is raised as a DPAException, which
	 * replaces any exception already on its way out.
	 */
	public static void write(File file) throws DPAException{
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			write(os);
		} catch (FileNotFoundException e) {
			throw new DPAException(e);
		} catch (DPAException de){
			throw de;
		}finally{
			if(null != os){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DPAException(e);
				}
			}
		}
	}

	/**
	 * Validation runs before marshalling, and clean runs only after a successful marshal, so on
	 * any failure the collected conflicts stay in place.
	 */
	public static synchronized void write(OutputStream os) throws DPAException{
		try {
			validateConflictResolutionObject();
			JAXBContext jc = JAXBContext.newInstance("com.lorlevik.dpinfra.jaxb.conflicts");
			Marshaller m = jc.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));
			m.marshal(cr, os);
		} catch (JAXBException e) {
			throw new DPAException(e);
		}
		clean();
	}
	
	private static ConflictResolution read(File file) throws IOException, JAXBException{
		JAXBContext jc = JAXBContext.newInstance("com.lorlevik.dpinfra.jaxb.conflicts");
		Unmarshaller u = jc.createUnmarshaller();
		// parse without DOCTYPE declarations so that no external entities get resolved
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			XMLReader reader = spf.newSAXParser().getXMLReader();
			return (ConflictResolution)u.unmarshal(new SAXSource(reader, new InputSource(file.toURI().toString())));
		} catch (ParserConfigurationException e) {
			throw new JAXBException(e);
		} catch (SAXException e) {
			throw new JAXBException(e);
		}
	}
	
	/**
	 * Walks only the overrideable conflicts; the non-overrideable one is written unchecked, which
	 * is why main can write one that has no objects.
	 */
	private static void validateConflictResolutionObject() throws DPAException{
		List list = cr.getConflicts().getOverrideableConflict();
		if(null != list){
			Iterator iter = list.iterator();
			OverrideableConflict overrideableConflict = null;
			while(iter.hasNext()){
				overrideableConflict = (OverrideableConflict)iter.next();
				validateObjectList(overrideableConflict.getObjectList());
			}
		}
	}
	
	/**
	 * Each overrideable conflict needs an object list with at least one Dpobject, and every
	 * Dpobject needs a non-null id; duplicate ids are not checked. The first breach aborts the
	 * write.
	 */
	private static void validateObjectList(ObjectList objectList) throws DPAException {
		if(null == objectList){
			throw new DPAException("No Object list found.");
		}else{
			List list = objectList.getDpobject();
			if(null != list && !list.isEmpty()){
				Iterator iter = list.iterator();
				Dpobject dpobj = null;
				while(iter.hasNext()){
					dpobj = (Dpobject)iter.next();
					if(null == dpobj.getId()){
						throw new DPAException("DPObject must contain unique ID");
					}
				}
			}else{
				throw new DPAException("Object List must contain DPObject");
			}
		}
	}
	
	/**
	 * False when no document is in progress or its overrideable list is empty.
	 */
	public static synchronized boolean hasOverrideableConflict(){
		if(null != conflicts){
			if(null == conflicts.getOverrideableConflict() || conflicts.getOverrideableConflict().isEmpty()){
				return false;
			}
		}else{
			return false;
		}
		return true;
	}
	
	/**
	 * False when no document is in progress or no non-overrideable conflict is set.
	 */
	public static synchronized boolean hasNonOverrideableConflict(){
		if(null != conflicts){
			if(null == conflicts.getNonOverrideableConflict()){
				return false;
			}
		}else{
			return false;
		}
		return true;
	}
	
	/**
	 * Sample run that writes two files to the working directory. The first holds one
	 * non-overrideable conflict with no objects. After that write resets the set, the second holds
	 * two overrideable conflicts with two objects each.
	 */
	public static void main(String[] args) {
		String conflictcode1 = "conflictcode1";
		String resolutioncode1 = "defaultresolution1";
		String resolutioncode2 = "otherresolution";
		String ctmsgkey1 = "Conflictmsgkey";
		String ctmsgval1 = "This is the conflict message";
		String ncconflictcode1 = "oncc1";
		String nckey1 = "nckey1";
		String ncmsg1 = "Non overrideable conflict";
		String goid1 = "Object1";
		String goid1key = "Object1key";
		String goid1msg = "Object1Message";
		String goid2 = "Object2";
		String goid2key = "Object2key";
		String goid2msg = "Object2Message";
		try {
			DPAConflictHelper.addNonOverrideableConflict(ncconflictcode1, nckey1, ncmsg1);
			DPAConflictHelper.write(new File("NonOverrideableConflict.xml"));
			
			List resolutionCodes = new ArrayList();
			resolutionCodes.add(resolutioncode1);
			resolutionCodes.add(resolutioncode2);
			OverrideableConflict oc = DPAConflictHelper.addOverrideableConflict(conflictcode1, resolutioncode1, resolutionCodes, ctmsgkey1, ctmsgval1);
			addObjectToConflict(oc, goid1, goid1key, goid1msg);
			addObjectToConflict(oc, goid2, goid2key, goid2msg);
			// Identical arguments still append a second, separate conflict entry to the document.
			oc = DPAConflictHelper.addOverrideableConflict(conflictcode1, resolutioncode1, resolutionCodes, ctmsgkey1, ctmsgval1);
			addObjectToConflict(oc, goid1, goid1key, goid1msg);
			addObjectToConflict(oc, goid2, goid2key, goid2msg);
			
			DPAConflictHelper.write(new File("OverrideableConflict.xml"));		
		} catch (DPAException e) {
			e.printStackTrace();
		}
	}
}
