// Stand-in for the device's OpenGL ES renderer, which can't be had here: a proxy that implements
// libGDX's GL20 and Android's GL10, draws nothing, reports shaders compiled and programs linked,
// and hands out increasing non-zero ids, so that the game's own GL code runs unchanged.
package stubs;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class GLStandIn {
	private GLStandIn() {
	}

	public static GL20 create() {
		final int[] nextId = {1};
		return (GL20) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(), new Class<?>[] {GL20.class, GL10.class},
				(proxy, method, args) -> {
					String name = method.getName();
					Class<?> type = method.getReturnType();
					switch (name) {
					case "glGetString":
						return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "stand-in";
					case "glGetShaderInfoLog":
					case "glGetProgramInfoLog":
						return "";
					case "glCheckFramebufferStatus":
						return GL20.GL_FRAMEBUFFER_COMPLETE;
					case "glGetShaderiv":
					case "glGetProgramiv":
					case "glGetIntegerv":
						int pname = (Integer) args[args.length - 2];
						// Active uniforms and attributes always count as 0, so shader programs
						// list none of them, unlike on a real driver.
						int value = pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES ? 0
								: pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 1;
						((IntBuffer) args[args.length - 1]).put(0, value);
						return null;
					case "glGenTextures":
					case "glGenBuffers":
					case "glGenFramebuffers":
					case "glGenRenderbuffers":
						IntBuffer ids = (IntBuffer) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							ids.put(ids.position() + i, nextId[0]++);
						}
						return null;
					default:
					}
					if (type == int.class) {
						return name.startsWith("glGen") || name.startsWith("glCreate") ? nextId[0]++ : 0;
					}
					if (type == boolean.class) {
						return false;
					}
					if (type == float.class) {
						return 0f;
					}
					return null;
				});
	}
}
