/*
 * Builds Group objects that carry adapter parameters, reads them back into maps, and hands them to
 * a task-running class that is loaded by name. writeGroup and writeFileGroup put the inputs into
 * one element and then call addHeader, which appends a second "header" element holding the step
 * instance, the communication mode and the custom attributes. readGroupIn flattens the attributes
 * of all elements into vectors of values keyed by name. postToMOM and dispatchTask create the
 * named class by reflection, optionally set a username, add the group and execute a task file;
 * dispatchTask also returns that task's "groupout" group.
 */
package com.lorlevik.dpinfra.jms;

import com.infoengine.log.LogWriter;
import com.infoengine.object.factory.Att;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import com.infoengine.util.IEException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class MessageHelper {

	public static enum Status{ Failed, Running, Pending, Completed };
	/**
	 * Shared by every instance and by the static methods; here only writeFileGroup writes to it,
	 * to report a missing FILE entry.
	 */
	private static LogWriter logWriter = LogWriter.log;

	public MessageHelper() {
		super();
		logWriter = LogWriter.log;
	}
	/**
	 * Puts every input entry into one element marked with an "inputs" meta, then adds the header
	 * built from stepInstance, commMode and the output map. A null input map gives an element with
	 * no attributes, and a null output map throws NullPointerException in addHeader.
	 */
	public static Group writeGroup (String stepInstance, Map output, Map input, String message, String commMode) {
		Group outputGroup;
		Element outputElement = new Element();
		outputElement.addMeta("inputs", "inputs");
		Att attRep=null;
		Att attObj=null;
		Att att =null;
		Vector temp = null;
		String param = "";

		if (null != input) {
			for (Iterator i = input.keySet().iterator(); i.hasNext();) {
				param = (String)i.next();
				att	= new Att(param);
				Object paramObj =  input.get(param);
				// A String becomes a single value, and a Vector adds each of its elements in
				// order; a Vector of three descriptors, for example, gives one attribute with
				// three values.
				if (paramObj instanceof String)
		    		{
		    			att.addValue(paramObj);
		    		}
		    		else if (paramObj instanceof Vector)
		    		{
		    			temp = (Vector) paramObj;
					int size = temp.size();
					for (int cnt=0 ; cnt < size; cnt++){
						att.addValue(temp.get(cnt));
					}
		    		}

				// The attribute is added even when it got no values, so a key whose value is
				// neither a String nor a Vector still appears, by name only.
				outputElement.addAtt(att);

			}
		}

		outputGroup = new Group(message);
		outputGroup.addElement(outputElement);
		// All four group builders set these same type and status values.
		outputGroup.setType(1);
		outputGroup.setStatus(0);
		// The header is added after the inputs element, so it is always the last element of the
		// group.
		addHeader (outputGroup, stepInstance, commMode, output);
		return outputGroup;
	}

	/*
	 * method to write the Group onto the outgoing xml
	 */
	public static Group writeGroup (String stepInstance, Map output, Map input, String commMode) {
		// Same steps as the overload above, except that the Group is created without a message.
		Group outputGroup;
		Element outputElement = new Element();
		outputElement.addMeta("inputs", "inputs");
		Att attRep=null;
		Att attObj=null;
		Att att =null;
		Vector temp = null;
		String param = "";

		if (null != input) {
			for (Iterator i = input.keySet().iterator(); i.hasNext();) {
				param = (String)i.next();
				att	= new Att(param);
				Object paramObj =  input.get(param);
				if (paramObj instanceof String)
		    		{
		    			att.addValue(paramObj);
		    		}
		    		else if (paramObj instanceof Vector)
		    		{
		    			temp = (Vector) paramObj;
					int size = temp.size();
					for (int cnt=0 ; cnt < size; cnt++){
						att.addValue(temp.get(cnt));
					}
		    		}

				outputElement.addAtt(att);

			}
		}

		outputGroup = new Group();
		outputGroup.addElement(outputElement);
		outputGroup.setType(1);
		outputGroup.setStatus(0);
		addHeader (outputGroup, stepInstance, commMode, output);
		return outputGroup;
	}

	/**
	 * method to write the Group onto the outgoing xml
	 */
	public static Group writeFileGroup (String stepInstance, Map output, String fileType, HashMap input, String message, String commMode) {
		// Builds a file element only when input has a "FILE" entry; otherwise it logs and returns
		// a Group with no elements and no header. The element first gets a repositoryname
		// attribute holding fileType and then one attribute per input entry. Every value is cast
		// to String, so a value of another type throws ClassCastException.
		Group outputGroup;
		Element outputElement = new Element();
		Att att =null;
		String param = "";


		// A key mapped to null is treated like a missing key, because HashMap.get returns null in
		// both cases.
		if (null == input.get("FILE")) {
			logWriter.println ("Empty hashtable passed to writeGroupOut...");
			return new Group(message);
		}
		else {
			outputElement.addMeta("FILE", "FILE");
			att =  new Att("repositoryname");
			att.addValue(fileType);
			outputElement.addAtt(att);
			// The FILE entry is copied like any other entry; an input key named repositoryname
			// would add a second attribute with that name.
			for (Iterator i = input.keySet().iterator(); i.hasNext();) {
				param = (String)i.next();
				att = new Att(param);
				att.addValue((String)input.get(param));
				outputElement.addAtt(att);
			}
			outputGroup = new Group(message);
			outputGroup.addElement(outputElement);
			outputGroup.setType(1);
			outputGroup.setStatus(0);
			// Both writeFileGroup overloads set this message, whatever message argument was
			// passed.
			outputGroup.setMessage("FILE_GROUP");
			addHeader(outputGroup, stepInstance, commMode, output);
			return outputGroup;
		}
	}
	/*
	 * method to write the fileGroup onto the outgoing xml
	 */
	public static Group writeFileGroup (String stepInstance, Map output, String fileType, HashMap input, String commMode) {
		// Same as the overload above but without a message: both the empty result and the built
		// group use the no-argument Group constructor.
		Group outputGroup;
		Element outputElement = new Element();
		Att att =null;
		String param = "";

		if (null == input.get("FILE")) {
			logWriter.println ("Empty hashtable passed to writeGroupOut...");
			return new Group();
		}
		else {
			outputElement.addMeta("FILE", "FILE");
			att =  new Att("repositoryname");
			att.addValue(fileType);
			outputElement.addAtt(att);
			for (Iterator i = input.keySet().iterator(); i.hasNext();) {
				param = (String)i.next();
				att = new Att(param);
				att.addValue((String)input.get(param));
				outputElement.addAtt(att);
			}
			outputGroup = new Group();
			outputGroup.addElement(outputElement);
			outputGroup.setType(1);
			outputGroup.setStatus(0);
			outputGroup.setMessage("FILE_GROUP");
			addHeader(outputGroup, stepInstance, commMode, output);
			return outputGroup;
		}
	}

	/**
	 * method to read the Group and convert it into a Hashtable
	 */

	public static Hashtable<String, Vector> readGroupIn (Group group) {
		// Merges attributes by name across all elements, so header attributes land in the same
		// table as the inputs. A name that appears in several elements collects all their values
		// in element order; for example, "x" with value a in the first element and b in the second
		// maps to [a, b]. Each key maps to a Vector, which may be empty.
		Hashtable<String, Vector> paramsTable = new Hashtable<String, Vector>();
		for (Enumeration elements = group.getElements(); elements.hasMoreElements();) {
			Element element = (Element)elements.nextElement();
			for (Enumeration atts = element.getAtts(); atts.hasMoreElements();) {
				Vector vec = null;
				Att att = (Att)atts.nextElement();
				if (paramsTable.containsKey(att.getName())) {
					vec = paramsTable.get(att.getName());
				} else {
					vec = new Vector();
					paramsTable.put (att.getName(), vec);
				}
				for (Enumeration values = att.getValues(); values.hasMoreElements();) {
					vec.addElement(values.nextElement());
				}
			}
		}
		return paramsTable;
	}

	/*
	 * Get group Attriubte value by passing attribute name
	 */

	public static String getAttribute(Group group, String attributeName) {
		// Scans every element and keeps the last non-null value, or null if no element has the
		// attribute. In groups built by this class the header comes last, so a header attribute
		// wins over an input of the same name.
		int elementCount = group.getElementCount();
		Object att = null;
		String value = null;
		for (int i = 0; i < elementCount; i++) {
			att = group.getAttributeValue(i, attributeName);
			if (null != att) {
				value = att.toString();
			}
		}
		return value;
	}

	/**
	 * Parses text shaped like a Map's toString, such as "{a=1,b=2}": the first and last characters
	 * are dropped and each '=' becomes ',', giving "a,1,b,2", whose tokens are read as key/value
	 * pairs. "{}" gives an empty map, while an empty string throws
	 * StringIndexOutOfBoundsException. Spaces are kept, so "{a=1, b=2}" yields the key " b".
	 * Values that contain ',' or '=' are split into extra tokens, and an odd token count throws
	 * NoSuchElementException.
	 */
	public static HashMap<String, String> getMap(String value) {
		HashMap<String, String> replacementMap = new HashMap<String, String>();
		String replacemapStringValue = value.substring(1, value.length()-1);
		StringTokenizer st = new StringTokenizer(replacemapStringValue.replaceAll("=", ","));
		while (st.hasMoreTokens()) {
			replacementMap.put(st.nextToken(","), st.nextToken(","));
		}
		return replacementMap;
	}

	/*
	 * Adds a header element with the step instance, core services and
	 * communication mode to the Group
	 */
	public static void addHeader (Group g, String instance, String dpcoreservices, String mode) {
		// Writes three fixed header attributes, including dpcoreservices, and takes no custom
		// attributes, unlike the Map overload that the builders above use.
		Att att = null;
		Element el = null;
		el = new Element("header");
		el.addMeta("header","header");
		att = new Att("processstepinstance");
		att.addValue(instance);
		el.addAtt(att);
		att = new Att("dpcoreservices");
		att.addValue(dpcoreservices);
		el.addAtt(att);
		att = new Att("communicationmode");
		att.addValue(mode);
		el.addAtt(att);
		g.addElement(el);
	}

	/*
	 * AddHeader method will be called from the writeGroup and writeFileGroup methods
	 * to add cutomAtt to the newly created Group
	 */
	public static void addHeader(Group g, String instance, String commMode, Map customAtt) {
		// Called by all four group builders with their output map. After processstepinstance and
		// communicationmode, each customAtt entry becomes an attribute holding its toString()
		// value. A null map or a null value throws NullPointerException, and a key named
		// processstepinstance adds a second attribute with that name.
		Att att = null;
		String param = "";
		Element el = null;
		el = new Element("header");
		el.addMeta("header","header");
		att = new Att("processstepinstance");
		att.addValue(instance);
		el.addAtt(att);
		att = new Att("communicationmode");
		att.addValue(commMode);
		el.addAtt(att);
		for (Iterator i = customAtt.keySet().iterator(); i.hasNext();) {
			param = (String)i.next();
			att = new Att(param);
			att.addValue(customAtt.get(param).toString());
			el.addAtt(att);
		}
		g.addElement(el);
	}

	/*
	 * postToMOM is a reflection method to post a message to MOM
	 */
	public void postToMOM (Group group, String parent, String parm, Hashtable ht) throws IEException {
		// Loads the class named by parent and builds it through its public (String, String)
		// constructor from "postMsg.xml" and parm. It then calls setUsername, addGroup and execute
		// by reflection, in that order. These methods must be declared on that class itself,
		// because getDeclaredMethod does not find inherited ones.
		Class<?> parentClass = null;
		Constructor<?> ctor = null;
		Object parentInstance = null;
		Vector v = null;
		try {
			// Any text from the first '@' on is dropped, so "a.b.Task@x" becomes "a.b.Task";
			// because the test is > 0, a name that starts with '@' is left unchanged.
			if (parent.indexOf("@") > 0) {
				parent = parent.substring(0, parent.indexOf("@"));
			}
			parentClass = Class.forName(parent);
			ctor = parentClass.getConstructor(String.class, String.class);
			ctor.setAccessible(true);
			parentInstance = ctor.newInstance("postMsg.xml", parm);

			// ht must not be null; the username is set only when present, and before the group is
			// added and executed.
			if(null != ht.get("username")) {
				Method setUsernameMethod = parentClass.getDeclaredMethod("setUsername", String.class);
				setUsernameMethod.setAccessible(true);
				setUsernameMethod.invoke(parentInstance,ht.get("username"));
			}

			Method addGroupMethod = parentClass.getDeclaredMethod("addGroup", Group.class);
			addGroupMethod.setAccessible(true);
			addGroupMethod.invoke(parentInstance, group);

			Method postMessageMethod = parentClass.getDeclaredMethod("execute", String.class, Hashtable.class);
			postMessageMethod.setAccessible(true);
			postMessageMethod.invoke(parentInstance, "postMsg.xml", ht);
		}catch(ClassNotFoundException cne) {
			throw new IEException(cne);
		}catch(SecurityException se) {
			throw new IEException(se);
		}catch(NoSuchMethodException nme) {
			throw new IEException(nme);
		}catch(IllegalArgumentException iae) {
			throw new IEException(iae);
		}catch(InstantiationException ie) {
			throw new IEException(ie);
		}catch(IllegalAccessException iae) {
			throw new IEException(iae);
		}catch(InvocationTargetException ite) {
			throw new IEException(ite);
		}

	}

	/**
	 * Posts the group to MOM using the given task file name.
	 * @param group
	 * @param parent
	 * @param parm
	 * @param fileName
	 * @param ht
	 * @throws IEException
	 */
	public void postToMOM (Group group, String parent, String parm, String fileName, Hashtable ht) throws IEException {
		// Same sequence as the overload above, but the caller chooses the task file, which is
		// passed both to the constructor and to execute.
		Class<?> parentClass = null;
		Constructor<?> ctor = null;
		Object parentInstance = null;
		Vector v = null;
		try {
			if (parent.indexOf("@") > 0) {
				parent = parent.substring(0, parent.indexOf("@"));
			}
			parentClass = Class.forName(parent);
			ctor = parentClass.getConstructor(String.class, String.class);
			ctor.setAccessible(true);
			parentInstance = ctor.newInstance(fileName, parm);

			if(null != ht.get("username")) {
				Method setUsernameMethod = parentClass.getDeclaredMethod("setUsername", String.class);
				setUsernameMethod.setAccessible(true);
				setUsernameMethod.invoke(parentInstance,ht.get("username"));
			}

			Method addGroupMethod = parentClass.getDeclaredMethod("addGroup", Group.class);
			addGroupMethod.setAccessible(true);
			addGroupMethod.invoke(parentInstance, group);

			Method postMessageMethod = parentClass.getDeclaredMethod("execute", String.class, Hashtable.class);
			postMessageMethod.setAccessible(true);
			postMessageMethod.invoke(parentInstance, fileName, ht);
		}catch(ClassNotFoundException cne) {
			throw new IEException(cne);
		}catch(SecurityException se) {
			throw new IEException(se);
		}catch(NoSuchMethodException nme) {
			throw new IEException(nme);
		}catch(IllegalArgumentException iae) {
			throw new IEException(iae);
		}catch(InstantiationException ie) {
			throw new IEException(ie);
		}catch(IllegalAccessException iae) {
			throw new IEException(iae);
		}catch(InvocationTargetException ite) {
			throw new IEException(ite);
		}
	}

	/*
	 * dispatchTask is a reflection method that executes the dispatch task
	 * and returns its "groupout" Group
	 */
	public Object dispatchTask (Group group, String parent, String parm, Hashtable ht) throws IEException {
		// Runs the same reflective sequence with the fixed DispatchTask.xml resource, then reads
		// back the group named "groupout" through getGroup. A non-Group result throws
		// ClassCastException, which is not wrapped in IEException.
		Class<?> parentClass = null;
		Constructor<?> ctor = null;
		Object parentInstance = null;
		Vector v = null;
		Group outputGroup = null;
		try {
			if (parent.indexOf("@") > 0) {
				parent = parent.substring(0, parent.indexOf("@"));
			}
			parentClass = Class.forName(parent);
			ctor = parentClass.getConstructor(String.class, String.class);
			ctor.setAccessible(true);
			parentInstance = ctor.newInstance("/com/lorlevik/dpimpl/DispatchTask.xml", parm);

			if(null != ht.get("username")) {
				Method setUsernameMethod = parentClass.getDeclaredMethod("setUsername", String.class);
				setUsernameMethod.setAccessible(true);
				setUsernameMethod.invoke(parentInstance,ht.get("username"));
			}

			Method addGroupMethod = parentClass.getDeclaredMethod("addGroup", Group.class);
			addGroupMethod.setAccessible(true);
			addGroupMethod.invoke(parentInstance, group);

			Method executeMethod = parentClass.getDeclaredMethod("execute", String.class, Hashtable.class);
			executeMethod.setAccessible(true);
			executeMethod.invoke(parentInstance, "/com/lorlevik/dpimpl/DispatchTask.xml", ht);

			// The group is read only after execute has returned; if the class declares no
			// getGroup(String), the failure surfaces as an IEException.
			Method getGroupMethod = parentClass.getDeclaredMethod("getGroup", String.class);
			getGroupMethod.setAccessible(true);
			outputGroup = (Group) getGroupMethod.invoke(parentInstance, "groupout");


		}catch(ClassNotFoundException cne) {
			throw new IEException(cne);
		}catch(SecurityException se) {
			throw new IEException(se);
		}catch(NoSuchMethodException nme) {
			throw new IEException(nme);
		}catch(IllegalArgumentException iae) {
			throw new IEException(iae);
		}catch(InstantiationException ie) {
			throw new IEException(ie);
		}catch(IllegalAccessException iae) {
			throw new IEException(iae);
		}catch(InvocationTargetException ite) {
			throw new IEException(ite);
		}
		return outputGroup;
	}

	public static void main(String[] args) {

	}

}
