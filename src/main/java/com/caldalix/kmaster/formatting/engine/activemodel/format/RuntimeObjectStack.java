/*
 * Array-backed last-in-first-out stack of runtime objects that starts with room for 200 entries
 * and grows by 200 whenever a push overflows; pop and peek on an empty stack throw
 * EmptyStackException.
 */
package com.caldalix.kmaster.formatting.engine.activemodel.format;

import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;

import java.util.EmptyStackException;

public class RuntimeObjectStack {
    private int stackSize = 0;
    final static int SIZE = 200;
    private RuntimeObject[] stack = new RuntimeObjectImpl[SIZE];

    public void push(RuntimeObject runtimeObject) {
        try {
            // The size is bumped first so the write lands at size-1, and the catch relies on size
            // already counting the new element. For example the 201st push copies 200 entries into
            // a 401-slot array and stores at index 200.
            stackSize++;
            stack[stackSize - 1] = runtimeObject;
        } catch (ArrayIndexOutOfBoundsException e) {
            // grow the stack, keeping the elements already pushed
            RuntimeObjectImpl[] newStack = new RuntimeObjectImpl[stackSize + SIZE];
            System.arraycopy(stack, 0, newStack, 0, stackSize - 1);
            stack = newStack;
            stack[stackSize - 1] = runtimeObject;
        }
    }

    public RuntimeObject pop() {
        if (stackSize == 0) {
            throw new EmptyStackException();
        }
        stackSize--;
        return stack[stackSize];
    }

    public RuntimeObject peek() {
        if (stackSize == 0) {
            throw new EmptyStackException();
        }
        return stack[stackSize - 1];
    }

    public boolean empty() {
        return stackSize == 0;
    }
}
