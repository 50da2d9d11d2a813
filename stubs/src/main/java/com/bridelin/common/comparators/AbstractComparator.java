// Small in-memory replacement of the file server's core: a Comparator that hands each pair on to the subclass's typed compare method.
package com.bridelin.common.comparators;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

public abstract class AbstractComparator implements Comparator
{
	private Method m_typedCompare;

	/**
	 * @param p_elementClass the class T of the subclass's public compare(T, T)
	 */
	protected AbstractComparator(Class p_elementClass)
	{
		try
		{
			m_typedCompare = getClass().getMethod("compare", new Class[] { p_elementClass, p_elementClass });
			m_typedCompare.setAccessible(true);
		}
		catch (NoSuchMethodException l_nsme)
		{
			throw new IllegalArgumentException(getClass().getName() + " has no compare(" + p_elementClass.getName() + ", " + p_elementClass.getName() + ")");
		}
	}

	public int compare(Object p_left, Object p_right)
	{
		try
		{
			return ((Integer) m_typedCompare.invoke(this, new Object[] { p_left, p_right })).intValue();
		}
		catch (InvocationTargetException l_ite)
		{
			Throwable l_cause = l_ite.getCause();
			if (l_cause instanceof RuntimeException)
				throw (RuntimeException) l_cause;
			if (l_cause instanceof Error)
				throw (Error) l_cause;
			throw new IllegalStateException(l_cause);
		}
		catch (IllegalAccessException l_iae)
		{
			throw new IllegalStateException(l_iae);
		}
	}
}
