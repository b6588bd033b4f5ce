package com.lorlevik.dpinfra.jms;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The message a step posts back to the host: the header attributes and parameters of the
 * payload group, the identifiers of the step, and string properties such as the queue and the
 * name of the payload group. createParamTable gives the FORM parameters of the postMsg.xml task
 * that carries it.
 */
public class Message {

	private Map headerAttributes = new HashMap();
	private Map paramMap = new HashMap();
	private String stepInstanceIdentifier;
	private String repositoryName;
	private String jobId;
	private String taskUri;
	private Map<String, String> stringProperties = new HashMap<String, String>();

	public Map getHeaderAttributes() {
		return headerAttributes;
	}

	public void setHeaderAttributes(Map headerAttributes) {
		this.headerAttributes = headerAttributes;
	}

	public Map getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map paramMap) {
		this.paramMap = paramMap;
	}

	public String getStepInstanceIdentifier() {
		return stepInstanceIdentifier;
	}

	public void setStepInstanceIdentifier(String stepInstanceIdentifier) {
		this.stepInstanceIdentifier = stepInstanceIdentifier;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setTaskUri(String taskUri) {
		this.taskUri = taskUri;
	}

	public void setStringProperty(String name, String value) {
		stringProperties.put(name, value);
	}

	/**
	 * The string properties (queue, inputs) plus processstepinstance, repositoryname, taskuri and
	 * jobid. Values that are not set are left out.
	 */
	public Hashtable createParamTable() {
		Hashtable table = new Hashtable();
		for (Map.Entry<String, String> entry : stringProperties.entrySet()) {
			if (entry.getValue() != null)
				table.put(entry.getKey(), entry.getValue());
		}
		putIfSet(table, "processstepinstance", stepInstanceIdentifier);
		putIfSet(table, "repositoryname", repositoryName);
		putIfSet(table, "taskuri", taskUri);
		putIfSet(table, "jobid", jobId);
		return table;
	}

	private static void putIfSet(Hashtable table, String name, String value) {
		if (value != null)
			table.put(name, value);
	}
}
