// Small in-memory replacement of the file server's core: a DASL search request over the store (evaluation comes with issue 8).
package com.bridelin.webdav.dasl.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

public class DaslStatement
{
	private String m_request;
	private Context m_context;

	public DaslStatement(String p_searchRequestXml, Context p_context)
	{
		m_request = p_searchRequestXml;
		m_context = p_context;
	}

	public DaslResultSet executeDaslQuery(boolean p_limitResults) throws BridelinException
	{
		throw new UnsupportedOperationException("issue 8");
	}

	public String getFromPath()
	{
		throw new UnsupportedOperationException("issue 8");
	}
}
