/*
 * Builds one class file with ASM. The constructor starts the class, and addField declares fields
 * and records their types and whether they are static. Each method runs from addMethod through the
 * emit calls to endMethod, and toBytes then finishes the class. Only one method can be open at a
 * time, because addMethod replaces the shared context and visitor. Field reads and writes look up
 * the recorded type in the declaring CodeBuilder, so the field must be added there first.
 */
package com.torlaria.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Writes the class file of one class for ProxyFactory, a method at a time, with the ASM class
 * writer. The method being written keeps its state in a StreamContext.
 */
class CodeBuilder {
	/**
	 * COMPUTE_MAXS makes ASM work out max stack and locals, which is why endMethod passes zeros to
	 * visitMaxs.
	 */
	private final ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
	private final String className;
	private final Hashtable fieldTypes = new Hashtable();
	private final Vector staticFields = new Vector();
	private StreamContext context;
	private MethodVisitor code;

	CodeBuilder(String name, int access, Class superclass, Class[] interfaces) {
		// ASM wants internal names with slashes, so "a.b.Proxy" becomes "a/b/Proxy".
		className = name.replace('.', '/');
		String[] names = new String[interfaces.length];
		for (int i = 0; i < interfaces.length; i++)
			names[i] = Type.getInternalName(interfaces[i]);
		classWriter.visit(Opcodes.V1_8, access | Opcodes.ACC_SUPER, className, null,
			Type.getInternalName(superclass), names);
	}

	void addField(int access, Class type, String name) {
		classWriter.visitField(access, name, Type.getDescriptor(type), null, null).visitEnd();
		// The recorded type and static flag let getField and putField choose the descriptor and
		// the opcode.
		fieldTypes.put(name, type);
		if ((access & Opcodes.ACC_STATIC) != 0)
			staticFields.addElement(name);
	}

	void addMethod(int access, Class returnType, String name, Class[] params) {
		context = new StreamContext();
		context.type = returnType;
		// The parameter types are kept so that emitOp can work out the local slots.
		context.items = new Vector(Arrays.asList(params));
		context.description = descriptor(returnType, params);
		code = classWriter.visitMethod(access, name, context.description, null, null);
		code.visitCode();
	}

	/** Loads argument number arg of the method, 0 being this. */
	void emitOp(int arg) {
		// Slot 0 is taken to hold this, so the method must be an instance method. Each earlier
		// argument advances the slot by its size. For params (long, int), arg 2 gives slot 1+2=3
		// with type int.
		Class type = Object.class;
		int slot = 0;
		for (int i = 0; i < arg; i++) {
			slot += Type.getType(type).getSize();
			type = (Class) context.items.elementAt(i);
		}
		// getOpcode turns ILOAD into the matching load, for example ALOAD for objects.
		code.visitVarInsn(Type.getType(type).getOpcode(Opcodes.ILOAD), slot);
	}

	/** Reads a field that owner's class declares, static or not. */
	void getField(CodeBuilder owner, String name) {
		// A non-static field is read with GETFIELD, which needs the object already on the stack.
		code.visitFieldInsn(owner.staticFields.contains(name) ? Opcodes.GETSTATIC : Opcodes.GETFIELD,
			owner.className, name, Type.getDescriptor((Class) owner.fieldTypes.get(name)));
	}

	void putField(CodeBuilder owner, String name) {
		code.visitFieldInsn(owner.staticFields.contains(name) ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD,
			owner.className, name, Type.getDescriptor((Class) owner.fieldTypes.get(name)));
	}

	void getStaticField(Class owner, String name) {
		try {
			// Class.getField finds only public fields, inherited ones included.
			code.visitFieldInsn(Opcodes.GETSTATIC, Type.getInternalName(owner), name,
				Type.getDescriptor(owner.getField(name).getType()));
		} catch (NoSuchFieldException e) {
			throw new NoSuchFieldError(e.getMessage());
		}
	}

	/** Calls a public method or a constructor ("<init>") of owner. */
	void invokeMethod(Class owner, String name, Class[] params) {
		// Constructors use INVOKESPECIAL with a void descriptor built from params.
		int op = Opcodes.INVOKESPECIAL;
		String desc = descriptor(Void.TYPE, params);
		if (!name.equals("<init>")) {
			Method m;
			try {
				m = owner.getMethod(name, params);
			} catch (NoSuchMethodException e) {
				throw new NoSuchMethodError(e.getMessage());
			}
			// The descriptor comes from the method found, so its real return type is used.
			desc = Type.getMethodDescriptor(m);
			op = Modifier.isStatic(m.getModifiers()) ? Opcodes.INVOKESTATIC
				: owner.isInterface() ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL;
		}
		code.visitMethodInsn(op, Type.getInternalName(owner), name, desc, owner.isInterface());
	}

	void pushInt(int value) {
		// Picks the shortest push. Values -1 to 5 use ICONST (ICONST_0 + -1 is ICONST_M1), then
		// BIPUSH or SIPUSH, else a constant pool entry. For example, 100 gives BIPUSH and 1000
		// gives SIPUSH.
		if (value >= -1 && value <= 5)
			code.visitInsn(Opcodes.ICONST_0 + value);
		else if (value == (byte) value)
			code.visitIntInsn(Opcodes.BIPUSH, value);
		else if (value == (short) value)
			code.visitIntInsn(Opcodes.SIPUSH, value);
		else
			code.visitLdcInsn(Integer.valueOf(value));
	}

	/** A new array of the given element type, its length taken from the stack. */
	void newArray(Class type) {
		// ANEWARRAY makes arrays of references only, so type must not be primitive.
		code.visitTypeInsn(Opcodes.ANEWARRAY, Type.getInternalName(type));
	}

	void dup() {
		code.visitInsn(Opcodes.DUP);
	}

	void arrayStore(Class type) {
		// The stack must hold array, index and value; for objects the opcode becomes AASTORE.
		code.visitInsn(Type.getType(type).getOpcode(Opcodes.IASTORE));
	}

	void checkCast(Class type) {
		code.visitTypeInsn(Opcodes.CHECKCAST, Type.getInternalName(type));
	}

	/** Returns the value on the stack, or nothing for void, and closes the method. */
	void endMethod() {
		// For void, getOpcode gives RETURN.
		code.visitInsn(Type.getType(context.type).getOpcode(Opcodes.IRETURN));
		code.visitMaxs(0, 0);
		code.visitEnd();
		// Calling emitOp or endMethod before the next addMethod then fails on the null context.
		context = null;
	}

	byte[] toBytes() {
		classWriter.visitEnd();
		return classWriter.toByteArray();
	}

	private static String descriptor(Class returnType, Class[] params) {
		Type[] types = new Type[params.length];
		for (int i = 0; i < params.length; i++)
			types[i] = Type.getType(params[i]);
		// For example, (int, String) returning void gives "(ILjava/lang/String;)V".
		return Type.getMethodDescriptor(Type.getType(returnType), types);
	}
}
