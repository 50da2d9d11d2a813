// Small in-memory replacement of the file server's core: a DASL search request (DAV:basicsearch) run over the store for the context's user.
package com.bridelin.webdav.dasl.api;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.Xml;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Comment;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.util.api.ServletUtil;

public class DaslStatement
{
	private static final String DAV = "DAV:";
	private static final String STORE = "http://www.bridelin.com/namespaces/StorageServer";

	private String m_request;
	private Context m_context;
	private String m_fromPath;

	public DaslStatement(String p_searchRequestXml, Context p_context)
	{
		m_request = p_searchRequestXml;
		m_context = p_context;
	}

	/**
	 * Runs the query: the entries below the scope folder that the context can read and that match
	 * the where clause, folder by folder in name order.
	 *
	 * @param p_limitResults stop after the maximum number of results (setting "dasl.max.results")
	 */
	public DaslResultSet executeDaslQuery(boolean p_limitResults) throws BridelinException
	{
		Element l_request = parse();
		Element l_basic = child(l_request, DAV, "basicsearch", true);
		Element l_scope = child(child(l_basic, DAV, "from", true), DAV, "scope", true);
		m_fromPath = scopePath(child(l_scope, DAV, "href", true).getTextContent());
		Element l_depthElement = child(l_scope, DAV, "depth", false);
		String l_depth = l_depthElement == null ? "infinity" : l_depthElement.getTextContent().trim();
		Element l_whereElement = child(l_basic, DAV, "where", false);
		Element l_where = l_whereElement == null ? null : firstElement(l_whereElement);
		Element l_vsElement = child(l_request, STORE, "vserver", false);
		VirtualServer l_vs = l_vsElement == null ? VirtualServer.getDefaultVirtualServer() : VirtualServer.find(l_vsElement.getTextContent().trim());

		int l_levels;
		try
		{
			l_levels = l_depth.equals("infinity") ? Integer.MAX_VALUE : Integer.parseInt(l_depth);
		}
		catch (NumberFormatException l_nfe)
		{
			throw new QuerySchemaException("bad depth " + l_depth);
		}
		if (FileSystemUtil.parseName(m_fromPath).length == 0)
			throw new ScopeException("searching the root is not allowed");
		FileSystemEntry l_from = l_vs == null ? null : FileSystem.findEntry(l_vs, m_fromPath, false, m_context);
		if (!(l_from instanceof FileSystemDirectory) || !m_context.isEntryReadable(l_from))
			throw new ScopeException("no readable folder " + m_fromPath);

		int l_max = p_limitResults ? Integer.parseInt(Parameters.getSetting("dasl.max.results", "1000")) : Integer.MAX_VALUE;
		List l_found = new ArrayList();
		boolean l_complete = search((FileSystemDirectory) l_from, l_levels, l_where, l_max, l_found);
		return new DaslResultSet(l_found, !l_complete);
	}

	/**
	 * @return the scope of the query as a local path (known once the query has run)
	 */
	public String getFromPath()
	{
		return m_fromPath;
	}

	// ---- evaluation ----

	/**
	 * Adds the matching readable entries up to p_levels below the folder; false when the cap stopped it.
	 */
	private boolean search(FileSystemDirectory p_dir, int p_levels, Element p_where, int p_max, List p_found) throws BridelinException
	{
		if (p_levels < 1)
			return true;
		FileSystemEntry[] l_children = p_dir.getDirectoryContents(false);
		for (int i = 0; i < l_children.length; i++)
		{
			if (m_context.isEntryReadable(l_children[i]) && (p_where == null || matches(l_children[i], p_where)))
			{
				if (p_found.size() >= p_max)
					return false;
				p_found.add(l_children[i]);
			}
			if (l_children[i] instanceof FileSystemDirectory
				&& !search((FileSystemDirectory) l_children[i], p_levels - 1, p_where, p_max, p_found))
				return false;
		}
		return true;
	}

	private boolean matches(FileSystemEntry p_entry, Element p_op) throws BridelinException
	{
		String l_op = p_op.getLocalName();
		if (STORE.equals(p_op.getNamespaceURI()) && l_op.equals("comment-contains"))
		{
			Comment[] l_comments = p_entry.getComments();
			for (int i = 0; i < l_comments.length; i++)
			{
				if (like("%" + p_op.getTextContent() + "%", l_comments[i].getText(), true))
					return true;
			}
			return false;
		}
		if (!DAV.equals(p_op.getNamespaceURI()))
			throw new QuerySchemaException("unsupported operator " + p_op.getNodeName());
		if (l_op.equals("and") || l_op.equals("or"))
		{
			boolean l_and = l_op.equals("and");
			for (Node l_node = p_op.getFirstChild(); l_node != null; l_node = l_node.getNextSibling())
			{
				if (l_node instanceof Element && matches(p_entry, (Element) l_node) != l_and)
					return !l_and;
			}
			return l_and;
		}
		if (l_op.equals("contains"))
		{
			if (!(p_entry instanceof FileSystemFile))
				return false;
			ByteArrayOutputStream l_content = new ByteArrayOutputStream();
			((FileSystemFile) p_entry).getFileContent(l_content, 0, Long.MAX_VALUE, false, false, false);
			String l_text = new String(l_content.toByteArray(), StandardCharsets.UTF_8);
			return l_text.toLowerCase().indexOf(p_op.getTextContent().toLowerCase()) >= 0;
		}

		boolean l_ignoreCase = "0".equals(p_op.getAttribute("casesensitive"));
		Element l_prop = firstElement(child(p_op, DAV, "prop", true));
		String l_literal = child(p_op, DAV, "literal", true).getTextContent();
		Object l_value = value(p_entry, l_prop);
		if (l_value == null)
			return false;
		if (l_op.equals("like"))
			return like(l_literal, l_value.toString(), l_ignoreCase);
		int l_compare = compare(l_value, l_literal, l_ignoreCase);
		if (l_op.equals("eq"))
			return l_compare == 0;
		if (l_op.equals("lt"))
			return l_compare < 0;
		if (l_op.equals("gt"))
			return l_compare > 0;
		throw new QuerySchemaException("unsupported operator " + p_op.getNodeName());
	}

	/**
	 * @return the property's value (String, Long, or Date to the second), or null when the entry has none
	 */
	private Object value(FileSystemEntry p_entry, Element p_prop) throws BridelinException
	{
		String l_ns = p_prop.getNamespaceURI();
		String l_name = p_prop.getLocalName();
		if (DAV.equals(l_ns))
		{
			if (l_name.equals("displayname"))
				return FileSystemUtil.getBaseName(p_entry.getName());
			if (l_name.equals("getcontentlength"))
				return p_entry instanceof FileSystemFile ? Long.valueOf(p_entry.getEntrySize()) : null;
			if (l_name.equals("creationdate"))
				return new Date(p_entry.getCreationTimestamp().getTime() / 1000 * 1000);
			if (l_name.equals("getlastmodified"))
				return new Date(p_entry.getLastUpdateTimestamp().getTime() / 1000 * 1000);
		}
		else if (STORE.equals(l_ns))
		{
			if (l_name.equals("createdby"))
				return p_entry.getCreatedByPrincipalID();
			if (l_name.equals("lastmodifiedby"))
				return p_entry.getLastUpdatedByPrincipalID();
		}
		else if (l_ns != null)
		{
			// a custom property; its element name is the property name, escaped when not a legal XML name
			Property[] l_props = p_entry.getProperties(false);
			for (int i = 0; i < l_props.length; i++)
			{
				String l_propName = l_props[i].getName();
				if (l_ns.equals(l_props[i].getNamespaceName())
					&& (l_propName.equals(l_name) || l_propName.equals(Xml.unescapeStringForXmlElementName(l_name))))
					return l_props[i].getValue();
			}
			return null;
		}
		throw new QuerySchemaException("unsupported property " + p_prop.getNodeName());
	}

	private static int compare(Object p_value, String p_literal, boolean p_ignoreCase) throws BridelinException
	{
		try
		{
			if (p_value instanceof Long)
				return ((Long) p_value).compareTo(Long.valueOf(p_literal.trim()));
			if (p_value instanceof Date)
			{
				SimpleDateFormat l_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				l_format.setTimeZone(TimeZone.getTimeZone("GMT"));
				return ((Date) p_value).compareTo(l_format.parse(p_literal.trim()));
			}
		}
		catch (NumberFormatException | ParseException l_e)
		{
			throw new UnprocessableEntityException("bad literal " + p_literal);
		}
		return p_ignoreCase ? ((String) p_value).compareToIgnoreCase(p_literal) : ((String) p_value).compareTo(p_literal);
	}

	/**
	 * DASL like: '%' matches any run of characters, '?' one character, '\' makes the next character literal.
	 */
	private static boolean like(String p_pattern, String p_value, boolean p_ignoreCase)
	{
		StringBuffer l_regex = new StringBuffer();
		for (int i = 0; i < p_pattern.length(); i++)
		{
			char l_c = p_pattern.charAt(i);
			if (l_c == '\\' && i + 1 < p_pattern.length())
				l_c = p_pattern.charAt(++i);
			else if (l_c == '%' || l_c == '?')
			{
				l_regex.append(l_c == '%' ? ".*" : ".");
				continue;
			}
			if (!Character.isLetterOrDigit(l_c))
				l_regex.append('\\');
			l_regex.append(l_c);
		}
		int l_flags = Pattern.DOTALL | (p_ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
		return Pattern.compile(l_regex.toString(), l_flags).matcher(p_value).matches();
	}

	// ---- the request text ----

	private Element parse() throws BridelinException
	{
		Element l_root;
		try
		{
			DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
			l_factory.setNamespaceAware(true);
			l_factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder l_builder = l_factory.newDocumentBuilder();
			l_builder.setErrorHandler(new DefaultHandler());
			l_root = l_builder.parse(new InputSource(new StringReader(m_request))).getDocumentElement();
		}
		catch (Exception l_e)
		{
			throw new UnprocessableEntityException("the search request is not well-formed: " + l_e.getMessage());
		}
		if (!DAV.equals(l_root.getNamespaceURI()) || !"searchrequest".equals(l_root.getLocalName()))
			throw new QuerySchemaException("not a DAV:searchrequest");
		return l_root;
	}

	private static Element child(Element p_parent, String p_ns, String p_name, boolean p_required) throws QuerySchemaException
	{
		for (Node l_node = p_parent.getFirstChild(); l_node != null; l_node = l_node.getNextSibling())
		{
			if (l_node instanceof Element && p_ns.equals(l_node.getNamespaceURI()) && p_name.equals(l_node.getLocalName()))
				return (Element) l_node;
		}
		if (p_required)
			throw new QuerySchemaException("missing " + p_name + " in " + p_parent.getNodeName());
		return null;
	}

	private static Element firstElement(Element p_parent) throws QuerySchemaException
	{
		for (Node l_node = p_parent.getFirstChild(); l_node != null; l_node = l_node.getNextSibling())
		{
			if (l_node instanceof Element)
				return (Element) l_node;
		}
		throw new QuerySchemaException("empty " + p_parent.getNodeName());
	}

	/**
	 * @return the local path of a scope href (a WebDAV URL whose path is encoded with string2HttpSafe)
	 */
	private static String scopePath(String p_href)
	{
		String l_path = p_href.trim();
		int l_query = l_path.indexOf('?');
		if (l_query >= 0)
			l_path = l_path.substring(0, l_query);
		int l_scheme = l_path.indexOf("://");
		if (l_scheme >= 0)
		{
			int l_slash = l_path.indexOf('/', l_scheme + 3);
			l_path = l_slash < 0 ? "" : l_path.substring(l_slash);
		}
		String l_prefix = Parameters.getWebdavServletOutPrefix();
		if (l_prefix != null && l_path.startsWith(l_prefix))
			l_path = l_path.substring(l_prefix.length());
		String[] l_parts = FileSystemUtil.parseName(ServletUtil.httpSafe2String(l_path));
		StringBuffer l_local = new StringBuffer();
		for (int i = 0; i < l_parts.length; i++)
			l_local.append('/').append(l_parts[i]);
		return l_parts.length == 0 ? "/" : l_local.toString();
	}
}
