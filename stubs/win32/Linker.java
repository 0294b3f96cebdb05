package win32;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Stand-in for the old vendor VM's binding of native methods to DLL exports: a Java agent that, as
 * each class loads, turns every static native method whose name and descriptor match a public static
 * method of Win32 into a call of that method. A native with no match stays native and unlinked.
 */
public class Linker implements ClassFileTransformer {
    private static final String WIN32 = Type.getInternalName(Win32.class);
    private static final Set<String> EXPORTS = new HashSet<>();

    static {
	for (Method m : Win32.class.getMethods()) {
	    if (Modifier.isStatic(m.getModifiers())) {
		EXPORTS.add(m.getName() + Type.getMethodDescriptor(m));
	    }
	}
    }

    public static void premain(String args, Instrumentation inst) {
	inst.addTransformer(new Linker());
    }

    public static void agentmain(String args, Instrumentation inst) {
	premain(args, inst);
    }

    public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
			    ProtectionDomain domain, byte[] bytes) {
	if (loader == null) {
	    return null;
	}
	boolean[] linked = {false};
	ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS);
	new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, out) {
	    public MethodVisitor visitMethod(int access, String name, String descriptor,
					     String signature, String[] exceptions) {
		int nativeStatic = Opcodes.ACC_NATIVE | Opcodes.ACC_STATIC;
		if ((access & nativeStatic) != nativeStatic || !EXPORTS.contains(name + descriptor)) {
		    return super.visitMethod(access, name, descriptor, signature, exceptions);
		}
		linked[0] = true;
		MethodVisitor code = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, descriptor,
						       signature, exceptions);
		code.visitCode();
		int slot = 0;
		for (Type arg : Type.getArgumentTypes(descriptor)) {
		    code.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
		    slot += arg.getSize();
		}
		code.visitMethodInsn(Opcodes.INVOKESTATIC, WIN32, name, descriptor, false);
		code.visitInsn(Type.getReturnType(descriptor).getOpcode(Opcodes.IRETURN));
		code.visitMaxs(0, 0);
		code.visitEnd();
		return null;
	    }
	}, 0);
	return linked[0] ? out.toByteArray() : null;
    }
}
