package com.lorlevik.dpa.toolkit.adapter.webject;

import com.lorlevik.dpa.jaxb.schemaObjects.ParamDefinition;
import com.lorlevik.dpa.jaxb.schemaObjects.Webject;
import com.lorlevik.dpa.toolkit.adapter.core.DPAdapterWebject;
import com.lorlevik.dpa.toolkit.adapter.schemaObjects.WebjectInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Webject that reports the registered custom webjects. For each webject the output list receives
 * the input parameter descriptor, the output parameter descriptor and the name/description entry.
 */

public class DPADiscoverCustomwebject extends DPAdapterWebject{


	/**
	 * Each webject adds three entries to the output list in a fixed order, so readers must take
	 * the list in steps of three.
	 */
	private static final String OUTPUT_KEY = "WEBJECT_INFO";
	private static final String INFO_SEPARATOR = "|||";
	private static final String INPUT_SUFFIX = ":i";
	private static final String OUTPUT_SUFFIX = ":o";
	private static final String PARAM_SEPARATOR = ">>";
	private static final String REQUIRED = "R";
	private static final String MULTIVALUED = "MV";
	private String status = "success";

	@Override
	public Map process(Map inParams) {

		final Map outParams = new Hashtable();

		try {
			ArrayList paramList = new ArrayList();
			Map customWebjects= WebjectInfo.getAllCustomWebjects();

			for (Iterator iter = customWebjects.values().iterator(); iter.hasNext();) 
			{
				Webject webjectObj = (Webject) iter.next();

				StringBuffer stringbuffer = new StringBuffer();
				stringbuffer.append(webjectObj.getWebjectName());
				stringbuffer.append(INFO_SEPARATOR);
				String description= webjectObj.getDescription();
				// A null or empty description adds nothing, not even its separator. Example:
				// webject "A" with description "d" gives "A|||d|||", without one it gives "A|||".
				if (description !=null && !"".equals(description))
				{
					stringbuffer.append(description);
					stringbuffer.append(INFO_SEPARATOR);
				}

				paramList.add(getFromList(webjectObj.getInputParam(),true));
				paramList.add(getFromList(webjectObj.getOutputParam(),false));
				paramList.add(stringbuffer.toString());
			}

			// Stored only if every webject was formatted; after an exception the returned map has
			// no WEBJECT_INFO key.
			// A Vector, because MessageHelper.writeGroup writes only String and Vector values.
			outParams.put(OUTPUT_KEY, new Vector(paramList));

		}
		catch(Exception exception) {
			status = "exceptions";
			exception.printStackTrace();

		}

		return outParams;
	}

	/**
	 * Formats each parameter definition as name:i or name:o, followed by the required, multivalued and type markers.
	 * @param list the parameter definitions
	 * @param isInput being true indicated input param and false indicates output parameters.
	 * @return the descriptors of all parameters in the list, one after another, or null if the list is empty
	 */
	private static String getFromList (List<ParamDefinition> list, boolean isInput){

		String descriptors = null;
		for (ParamDefinition defn : list) {
			String name = defn.getKey();
			boolean required = defn.isIsRequired();
			boolean multivalued = defn.isIsmultivalued();
			String type = defn.getType();

			// Markers are appended in a fixed order: direction, required, multivalued, type.
			// Example: a required, multivalued input "x" of type "String" gives
			// "x:i>>R>>MV>>String|||".
			if (!isInput){
				name = name+OUTPUT_SUFFIX;
			}else {
				name = name+INPUT_SUFFIX;
			}

			if (required){
				name =  name+PARAM_SEPARATOR+REQUIRED;
			}
			if (multivalued){
				name =  name+PARAM_SEPARATOR+MULTIVALUED;
			}
			// A null or empty type adds no marker and no separator.
			if (!"".equals(type) && type != null){
				name =  name+PARAM_SEPARATOR+type ;
			}
			descriptors =  (descriptors == null ? "" : descriptors)+name+INFO_SEPARATOR;
		}
		return descriptors;
	}

	@Override
	public String getStatus() {
		// "success" unless process failed with an exception
		return status;
	}

}
