/*
 * Loads conflict-resolution XML through JAXB and filters its resolution entries. getResolution
 * checks the path, unmarshals the file through read(File), which opens the stream and passes it to
 * read(InputStream), and keeps the resulting ConflictResolution and its Resolutions in fields, so
 * the instance holds the last file loaded. The two public lookup methods reject null arguments
 * with a DPAException. They then delegate to private overloads that scan the resolution list and
 * collect matches by conflict code or by object id, ignoring case.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import com.lorlevik.dpinfra.jaxb.conflicts.ConflictResolution;
import com.lorlevik.dpinfra.jaxb.conflicts.Dpobject;
import com.lorlevik.dpinfra.jaxb.conflicts.ObjectFactory;
import com.lorlevik.dpinfra.jaxb.conflicts.ObjectList;
import com.lorlevik.dpinfra.jaxb.conflicts.Resolution;
import com.lorlevik.dpinfra.jaxb.conflicts.Resolutions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * Reads conflict resolution files and looks up resolutions in them.
 */
public class DPAResolutionHelper {

    /**
     * Error messages are looked up in the utilResource bundle under this class name.
     */
    private static final String RESOURCE = utilResource.class.getName();
    private ObjectFactory factory = null;
    /**
     * Set by getResolution; each call replaces the data of the previously loaded file.
     */
    private ConflictResolution cr = null;
    private Resolutions res = null;
    HashMap<Resolution,ObjectList> resMap = new HashMap<Resolution,ObjectList>();

    /**
     * Reads a fixed local file and prints the stack trace of any failure.
     */
    public static void main(String[] args) {
        ConflictResolution conflictResolution = null;
        DPAResolutionHelper helper = null;
        Resolutions res = null;

        try {
            helper = new DPAResolutionHelper();
            conflictResolution = (ConflictResolution) helper.read(new File("C:\\temp\\rc.xml"));
            res = conflictResolution.getResolutions();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
	/**
	 * Gets the all Resolution based on the given conflict code.
	 * @param conflictCode
	 * @return List
	 */
	public  List<Resolution> getAllResolutionByConflictCode(String conflictCode, Resolutions resolutions)
		throws DPAException {
		Object[] args = null;

		// Both checks run before any list access, so a null argument surfaces as a DPAException
		// instead of a NullPointerException inside the scan.
		if (null == conflictCode)
			throw new DPAException(RESOURCE, utilResource.ERR_CONFLICT_CODE_NULL,new Object[] { "" ,
					new String("[ -stringObject ]")});
		if (null == resolutions)
			throw new DPAException(RESOURCE, utilResource.ERR_RESOLUTIONS_NULL,new Object[] { "" ,
					new String("[ -stringObject ]")});

		// Delegates to the private overload with the raw list; the result is a new list, empty
		// when nothing matches.
		return getAllResolutionByConflictCode(conflictCode,
				resolutions.getResolution());
	}
		/**
	 * Gets the all Resolution based on the given objectId or uuid.
	 * @param objectId
	 * @return List
	 */
	public  List<Resolution> getAllResolutionByObjectId(String objectId, Resolutions resolutions)
		throws DPAException {
		Object[] args = null;

		if (null == objectId)
			throw new DPAException(RESOURCE, utilResource.ERR_OBJECT_ID_NULL,new Object[] { "" ,
					new String("[ -stringObject ]")});
		if (null == resolutions)
			throw new DPAException(RESOURCE, utilResource.ERR_RESOLUTIONS_NULL,new Object[] { "" ,
					new String("[ -stringObject ]")});

		// Same contract as the conflict-code lookup: a new list in source order, empty when no
		// resolution names the id.
		return getAllResolutionByObjectId(objectId,
				resolutions.getResolution());
	}

	/**
	 * Keeps every resolution whose object list contains the id, in list order; a resolution that
	 * lists the id twice is still added once, because isObjectIdPresent stops at the first hit.
	 */
	private  List<Resolution> getAllResolutionByObjectId(String objectId,
			List<Resolution> resolutions) {
		List<Resolution> list = new ArrayList<Resolution>();
		int size = resolutions.size();
		ObjectList objectList = null;
		
		for (int i = 0; i < size; i++) {
			Resolution res = resolutions.get(i);
			objectList = res.getObjectList();
			if(isObjectIdPresent(objectList,objectId))
			list.add(res);
		}
		return list;
	}

	/**
	 * Returns true at the first Dpobject whose id equals objectId ignoring case, so "ABC" matches
	 * "abc"; a null or empty Dpobject list gives false.
	 */
	private boolean isObjectIdPresent(ObjectList objectList, String objectId) {
		List<Dpobject> dolist = objectList.getDpobject();
		int doSize = 0;
		Dpobject dpo = null;
		
		if(null != dolist ) {
			if(!dolist.isEmpty()) {
				doSize = dolist.size();
				for(int i=0; i<doSize; i++) {
					dpo = dolist.get(i);
					if(dpo.getId().equalsIgnoreCase(objectId))
					return true;	
				}
			}
		}
		return false;
	}

	private  List<Resolution> getAllResolutionByConflictCode(String conflictCode,
			List<Resolution> resolutions) {
		List<Resolution> list = new ArrayList<Resolution>();
		int size = resolutions.size();
		for (int i = 0; i < size; i++) {
			Resolution res = resolutions.get(i);
			// The comparison ignores case, so a conflict code of "c1" matches a resolution stored
			// as "C1".
			if( res.getConflictCode().equalsIgnoreCase(conflictCode)){
					list.add(res);
			}
		}
		return list;
	}
		
		
	public  Resolutions getResolution(String file_name)
		throws Exception {
		Object[] args = null;
		if (null == file_name)
			throw new DPAException(RESOURCE, utilResource.ERR_FILE_NAME_NULL,new Object[] { "" ,
					new String("[ -stringObject ]")});
			// A directory path is rejected up front; a path that does not exist passes this check
			// and fails later when FileInputStream opens it.
			File file = new File(file_name);
			if(file.isDirectory())
				throw new DPAException(RESOURCE, utilResource.ERR_FILE_IS_DIR,new Object[] { file_name ,
						new String("[ -stringObject ]")});
		
			// The results are kept in the cr and res fields as well as returned.
			cr = (ConflictResolution) read(new File(file_name));
			res = cr.getResolutions();
		return res;
	}

    public Object read(File file)
        throws Exception {
        // try-with-resources closes the file stream whether unmarshalling succeeds or throws.
        try (InputStream is = new FileInputStream(file)) {
            return read(is);
        }
		    }
    public Object read(InputStream is)
        throws Exception {
        // A new JAXBContext is built on every call from the package of the generated conflict
        // classes; the unmarshalled root is returned as Object, and callers cast it to
        // ConflictResolution.
        JAXBContext jc = JAXBContext.newInstance("com.lorlevik.dpinfra.jaxb.conflicts");
        Unmarshaller u = jc.createUnmarshaller();
        return u.unmarshal(is);
		    }
	
}
