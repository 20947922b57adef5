/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database): no registry
 * here serves it, and its server is Google's. It has only what the app and FirebaseUI's adapter
 * call. The data is a JSON file in Firebase's export form, named by the system property
 * "firebase.database" (none: an empty database). Each new listener reads the file and hears of
 * it on the main thread, so an edit to the file shows on the next refresh, as a change on the
 * server would.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File
import java.util.Collections
import java.util.IdentityHashMap

class FirebaseDatabase private constructor() {
    val reference: DatabaseReference
        get() = DatabaseReference(emptyList())

    /** The stand-in reads its file anew for every listener, so there is nothing to keep. */
    fun setPersistenceEnabled(isEnabled: Boolean) {}

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

open class Query internal constructor(internal val path: List<String>) {
    // By identity: FirebaseUI's snapshot arrays are lists, equal whenever their contents are.
    private val listeners = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())

    /** Each child in Firebase's key order, with the key of the child before it (null for the first). */
    fun addChildEventListener(listener: ChildEventListener) = listen(listener) { snapshot ->
        var previous: String? = null
        for (child in snapshot.children) {
            listener.onChildAdded(child, previous)
            previous = child.key
        }
    }

    fun addValueEventListener(listener: ValueEventListener) = listen(listener) { listener.onDataChange(it) }

    fun removeEventListener(listener: ChildEventListener) {
        listeners.remove(listener)
    }

    fun removeEventListener(listener: ValueEventListener) {
        listeners.remove(listener)
    }

    private fun <T : Any> listen(listener: T, deliver: (DataSnapshot) -> Unit): T {
        listeners.add(listener)
        var value: Any? = System.getProperty("firebase.database")?.let { JSONObject(File(it).readText()) }
        for (name in path) value = (value as? JSONObject)?.opt(name)
        val snapshot = DataSnapshot(DatabaseReference(path), value)
        Handler(Looper.getMainLooper()).post { if (listener in listeners) deliver(snapshot) }
        return listener
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(path + pathString.split('/'))
}

class DataSnapshot internal constructor(val ref: DatabaseReference, private val value: Any?) {
    val key: String?
        get() = ref.key

    /** Integer keys first, in numeric order, then the others as strings, as Firebase orders them. */
    internal val children: List<DataSnapshot>
        get() {
            val data = value as? JSONObject ?: return emptyList()
            return data.keys().asSequence()
                .sortedWith(compareBy({ it.toIntOrNull() == null }, { it.toIntOrNull() }, { it }))
                .map { DataSnapshot(ref.child(it), data.get(it)) }.toList()
        }

    /** Fills a new instance of the class through the setters named after the stored keys. */
    fun <T> getValue(valueType: Class<T>): T? {
        val data = value as JSONObject? ?: return null
        val result = valueType.getDeclaredConstructor().newInstance()
        for (name in data.keys()) {
            valueType.methods.firstOrNull { it.name == "set" + name.replaceFirstChar(Char::uppercaseChar) }
                ?.invoke(result, data.get(name))
        }
        return result
    }
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
}

class DatabaseError internal constructor(private val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
