package com.lorlevik.dpa.toolkit.adapter.util;

import com.infoengine.SAK.IeServiceException;
import com.infoengine.SAK.Task;
import com.infoengine.object.IeCollection;
import com.infoengine.object.IeGroup;
import com.infoengine.object.factory.Att;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import com.infoengine.util.IEException;
import com.lorlevik.dpa.toolkit.adapter.core.DPAdapterMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Executes InfoEngine tasks and reads the groups they return.
 */
public class DPATaskProcessor {

    private static final String RESOURCE = utilResource.class.getName();

    private static String federationVMName;
    private Task task;
    private Group inputGroup;
    private IeCollection collection;
    private Enumeration enumInputGroup;
    public final static DPALogger logger = DPALogger.getLogger(DPAdapterMain.class);

    private final static String ADD_CONTENT_ITEMS_TASK = "/servlet/IE/tasks/com/lorlevik/dpimpl/AddContentItems.xml";
    //note that the FileInputStream is within this class
    private FileInputStream is;

    /**
     * Reads the name of the service that processes the tasks.
     */
    static {
        try {
            federationVMName =
            DPAConfiguration.getConfiguration(DPAPreferenceKey.SERVICE_NAME);
        } catch (DPAException e) {
            logger.error(e.getLocalizedMessage());
        }
    }

    /**
     * Default constructor
     * @throws DPAException
     */
    public DPATaskProcessor() throws DPAException {
        task = new Task();
        task.addProcessor(federationVMName);
    }

    /**
     * Constructor
     * @param taskURI -- URI of the task you wish to invoke
     * @throws DPAException
     */
    public DPATaskProcessor(String taskURI) throws DPAException {
        task = new Task(taskURI);
        task.addProcessor(federationVMName);
    }

    /**
     * Constructor
     * @param taskURI -- URI of the task you wish to invoke
     * @param processor -- name of the jvm which will execute the task
     */
    public DPATaskProcessor(String taskURI, String processor) {
        task = new Task(taskURI);
        task.addProcessor(processor);
    }

    // executes the task with the given file sent as primary content
    public void execute(String taskName, Hashtable taskParams,
            String fileName)
    throws IEException, IOException{
    if (null != fileName)
        createIEInputStream(fileName);
    execute(taskName, taskParams);
	}

    /**
     * Executes the given task with the given parameters as form group.
     * @throws IEException
     */
 	public void execute(String taskName, Hashtable taskParams ) throws IEException {
			try {
				task.setTaskURI(taskName);
				Group formGrp = new Group("FORM");
				String key=null;
				if (null != taskParams) {
					for (Enumeration e = taskParams.keys(); e
							.hasMoreElements();) {
						key = (String) e.nextElement();
						logger.debug("keys in form " + key + taskParams.get(key));
						formGrp.addAttributeValue(0, key, taskParams
								.get(key));
					}
				}
				task.setFormGroup(formGrp);
				
				// execute
				execute();
			} finally {
				if (is != null) {
					if (logger.isDebugEnabled()) {
						logger.debug("Closing File Input Stream after executing completely.");
					}
					try {
						is.close();
					} catch (IOException ioExp) {
						logger.error("IOException while closing Input Stream "
								+ ioExp.getMessage());
					}
				}
			}// real finally()
 	}
 
	// while creating a stream, the input will be processed as a multi-part
	// request.
  private  void createIEInputStream(String fileName)throws IOException{
		
		File file = null;
		if (null != fileName) {
			file = new File(fileName);
			if (null != file && file.exists()) {
				is = new FileInputStream(file);
				String name = file.getName();
				// the file name is passed in place of the MimeType as well
				task.setInputStream(is, "File", name, name);
			}
		}
		}
  
// this is specifically in place for execute request operations	
		public IeCollection executeRequest(String taskName,
				Hashtable taskParams, String fileName) throws IEException, DPAException {

			if (logger.isDebugEnabled()) {
				logger.debug("The uri = " + taskName);
				logger.debug("The filename = " + fileName);
				logger.debug("The param map = " + taskParams.keySet());
			}

			DPAFileUploadHTTP fileUpload = new DPAFileUploadHTTP(taskName);
			fileUpload.setCredentials((String) taskParams.get("USERNAME"),
					(String) taskParams.get("PASSWORD"));
			fileUpload.beginRequest(null);
			for (Map.Entry entry : (Set<Map.Entry>) taskParams.entrySet()) {
				String sKey = (String) entry.getKey();
				String sValue = (String) entry.getValue();
				if (logger.isDebugEnabled()) {
					logger.debug("The value set to the task" + sKey
							+ ("PASSWORD".equals(sKey) ? "****" : sValue));
				}
				fileUpload.sendParameter(sKey, sValue);
			}

			if (null != fileName) {
				try {
					createIEInputStreamForRequest(fileUpload, fileName);
				} catch (IOException e) {
					throw new DPAException(e, RESOURCE,  utilResource.ERR_READING_FILE, new Object[]{fileName});
				}
			}

			return null;

		}
		
		public void createIEInputStreamForRequest(DPAFileUploadHTTP fileUpload, String fileName)throws IOException, IeServiceException{

			  
			try {
				is = new FileInputStream(new File(fileName));
				fileUpload.sendContent("File", fileName, fileName, is);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IeServiceException(e);
			}
		
		}

    public void execute()
            throws IEException {

        try {
            task.invoke();

            collection = task.getVDB();
            inputGroup = getGroup();
            enumInputGroup = readGroup().elements();
        }
        catch (Exception e) {

            Object [] args = new Object[] {task.getTaskURI()};
             throw new IEException (e);
            
        }

    }


    /**
     * Sets the taskURI for this task
     * @param taskURI
     */
    private void setTaskURI(String taskURI) {
        task.setTaskURI(taskURI);
        task.getTasklet();
    }

     /**
     * Adds a parameter to the task.
     * @param attName the attribute name used to identify the param.
     * @param attValue the value of the parameter
     */
    public void addParam(String attName, Object attValue) {
        task.addParam(attName, attValue);
    }

    /**
     * Adds a <code>Group</code> to the task
     * @param inGrp the group to add
     */
    public void addGroup(Group inGrp) {
        task.addGroup(inGrp);
    }

    public boolean hasMoreElements() {
        boolean flag = false;
         if (enumInputGroup != null) {
             flag = enumInputGroup.hasMoreElements();
        }
        return flag;
    }

    public Object nextElement() {
        Object obj = null;
        if (enumInputGroup != null) {
            obj = enumInputGroup.nextElement();
    	}

        return obj;
    	}

    public void reset() {
         enumInputGroup = readGroup().elements();
    }


    public int getStatus() {
        return getGroup().getStatus();
    }


    public String getMessage() {
        return getGroup().getMessage();
    }

    public int getType() {
        return getGroup().getType();
    }

    public int size() {
        return readGroup().size();
    }

    public Vector readGroup() {
        return readGroup(null);
    }

    public Vector readGroup(String name) {
        Vector buff = new Vector();
        Group iGroup = getGroup (name);
        if (iGroup != null) {

            Enumeration enumE = iGroup.getElements();
            while (enumE.hasMoreElements()) {
                Element iElem = (Element) enumE.nextElement();
                Hashtable elem = new java.util.Hashtable ();
                buff.addElement(elem);
                Enumeration enumA = iElem.getAtts();
                while (enumA.hasMoreElements()) {
                    Att iAtt = (Att) enumA.nextElement();
                    Vector values;
                    

                    if (elem.containsKey(iAtt.getName())) {
                        values = (Vector) elem.get(iAtt.getName());
                }
                    else {
                        values = new java.util.Vector();
                        elem.put (iAtt.getName(), values);
                }


                    Enumeration attValues = iAtt.getValues();
                    while (attValues.hasMoreElements()) {
                        Object aValue = attValues.nextElement();
                        if ( ! aValue.equals("") )
                        values.addElement(aValue);
                }
                }
                }
                }


        return buff;
        }

    private Group getGroup() {
        return getGroup (null);
    }


    private Group getGroup(String name) {
        IeGroup iGroup;
        if (name != null && ! name.equals("")) {
            iGroup = (IeGroup) collection.getGroup (name);
                    }
        else {
            iGroup = (IeGroup) collection.lastGroup();
                }
        return iGroup != null ? new Group(iGroup) : null;
            }
        }
