package host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1 driver, which the Android host here does not have: a GL10
 * that draws nothing, answers every call with its type's default and hands out texture names.
 */
public class GlStandIn implements InvocationHandler
{
	private int nextTexture = 1;

	public static GL10 create()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new GlStandIn());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		String name = method.getName();
		if (name.equals("glGenTextures") && args[1] instanceof int[])
		{
			int[] names = (int[]) args[1];
			int offset = (Integer) args[2];
			for (int i = 0; i < (Integer) args[0]; i++)
			{
				names[offset + i] = nextTexture++;
			}
			return null;
		}
		if (name.equals("toString"))
		{
			return "GlStandIn";
		}
		if (name.equals("hashCode"))
		{
			return System.identityHashCode(proxy);
		}
		if (name.equals("equals"))
		{
			return proxy == args[0];
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
		{
			return false;
		}
		if (type == int.class)
		{
			return 0;
		}
		if (type == String.class)
		{
			return "";
		}
		return null;
	}
}
