/*
 * Holds the app's table of course subjects (code plus display name), picking one of three built-in
 * tables from BuildConfig.BASE_URL. A server-provided list can replace codes and add subjects
 * through a Gson JSON file in the app's external files directory. cacheSubjectData writes that
 * file, and init reads it back and merges it into the chosen table. All lookups by position, code
 * or name work on the merged table, so init must run first for cached codes to apply. The three
 * built-in tables differ only in the codes of the 通用技术 and 综合实践 entries.
 */
package com.renvivex.eclass.studentzone.common

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.renvivex.eclass.studentzone.BuildConfig
import com.renvivex.eclass.studentzone.repository.model.SubjectData
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object SubjectHelper {
    /**
     * Table used when BASE_URL contains neither "dev" nor "test". List order, not code order, sets
     * the positions used by getSubject and getIndex: position 0 is 语文, and _13 and _17 come before
     * _16.
     */
    private val CODE_RELEASE = arrayListOf(
        SubjectData.Item("CodeCourseSubject_0", "语文"),
        SubjectData.Item("CodeCourseSubject_1", "数学"),
        SubjectData.Item("CodeCourseSubject_2", "英语"),
        SubjectData.Item("CodeCourseSubject_3", "物理"),
        SubjectData.Item("CodeCourseSubject_4", "化学"),
        SubjectData.Item("CodeCourseSubject_5", "生物"),
        SubjectData.Item("CodeCourseSubject_6", "历史"),
        SubjectData.Item("CodeCourseSubject_7", "地理"),
        SubjectData.Item("CodeCourseSubject_8", "政治"),
        SubjectData.Item("CodeCourseSubject_9", "科学"),
        SubjectData.Item("CodeCourseSubject_10", "通用"),
        SubjectData.Item("CodeCourseSubject_11", "美术"),
        SubjectData.Item("CodeCourseSubject_13", "音乐"),
        SubjectData.Item("CodeCourseSubject_15", "体育"),
        SubjectData.Item("CodeCourseSubject_17", "手工"),
        SubjectData.Item("CodeCourseSubject_16", "信息技术"),
        SubjectData.Item("CodeCourseSubject_19", "品德与社会"),
        SubjectData.Item("CodeCourseSubject_20", "自然"),
        SubjectData.Item("CodeCourseSubject_21", "生活"),
        SubjectData.Item("CodeCourseSubject_22", "篮球"),
        SubjectData.Item("CodeCourseSubject_23", "品德与生活"),
        SubjectData.Item("CodeCourseSubject_24", "健康"),
        SubjectData.Item("CodeCourseSubject_25", "思想品德"),
        SubjectData.Item("CodeCourseSubject_26", "心理健康"),
        SubjectData.Item("CodeCourseSubject_45", "历史与社会"),
        SubjectData.Item("CodeCourseSubject_46", "政治思品"),
        SubjectData.Item("CodeCourseSubject_47", "社会思品"),
        SubjectData.Item("dbbbae72858311e89ec700163e13dea5", "通用技术"),
        SubjectData.Item("894646ece33049b5bdaa5e3693cc8d10", "综合实践"),
        SubjectData.Item("CodeCourseSubject_27", "道德与法治"),
        SubjectData.Item("CodeCourseSubject_99", "其他")
    )
    private val CODE_Debug = arrayListOf(
        SubjectData.Item("CodeCourseSubject_0", "语文"),
        SubjectData.Item("CodeCourseSubject_1", "数学"),
        SubjectData.Item("CodeCourseSubject_2", "英语"),
        SubjectData.Item("CodeCourseSubject_3", "物理"),
        SubjectData.Item("CodeCourseSubject_4", "化学"),
        SubjectData.Item("CodeCourseSubject_5", "生物"),
        SubjectData.Item("CodeCourseSubject_6", "历史"),
        SubjectData.Item("CodeCourseSubject_7", "地理"),
        SubjectData.Item("CodeCourseSubject_8", "政治"),
        SubjectData.Item("CodeCourseSubject_9", "科学"),
        SubjectData.Item("CodeCourseSubject_10", "通用"),
        SubjectData.Item("CodeCourseSubject_11", "美术"),
        SubjectData.Item("CodeCourseSubject_13", "音乐"),
        SubjectData.Item("CodeCourseSubject_15", "体育"),
        SubjectData.Item("CodeCourseSubject_17", "手工"),
        SubjectData.Item("CodeCourseSubject_16", "信息技术"),
        SubjectData.Item("CodeCourseSubject_19", "品德与社会"),
        SubjectData.Item("CodeCourseSubject_20", "自然"),
        SubjectData.Item("CodeCourseSubject_21", "生活"),
        SubjectData.Item("CodeCourseSubject_22", "篮球"),
        SubjectData.Item("CodeCourseSubject_23", "品德与生活"),
        SubjectData.Item("CodeCourseSubject_24", "健康"),
        SubjectData.Item("CodeCourseSubject_25", "思想品德"),
        SubjectData.Item("CodeCourseSubject_26", "心理健康"),
        SubjectData.Item("CodeCourseSubject_45", "历史与社会"),
        SubjectData.Item("CodeCourseSubject_46", "政治思品"),
        SubjectData.Item("CodeCourseSubject_47", "社会思品"),
        SubjectData.Item("43fe557305a64aa493cdb0088966882b", "通用技术"),
        SubjectData.Item("5cbf20a4807c4337bb921f25da13e46c", "综合实践"),
        SubjectData.Item("CodeCourseSubject_27", "道德与法治"),
        SubjectData.Item("CodeCourseSubject_99", "其他")
    )
    private val CODE_TEST = arrayListOf(
        SubjectData.Item("CodeCourseSubject_0", "语文"),
        SubjectData.Item("CodeCourseSubject_1", "数学"),
        SubjectData.Item("CodeCourseSubject_2", "英语"),
        SubjectData.Item("CodeCourseSubject_3", "物理"),
        SubjectData.Item("CodeCourseSubject_4", "化学"),
        SubjectData.Item("CodeCourseSubject_5", "生物"),
        SubjectData.Item("CodeCourseSubject_6", "历史"),
        SubjectData.Item("CodeCourseSubject_7", "地理"),
        SubjectData.Item("CodeCourseSubject_8", "政治"),
        SubjectData.Item("CodeCourseSubject_9", "科学"),
        SubjectData.Item("CodeCourseSubject_10", "通用"),
        SubjectData.Item("CodeCourseSubject_11", "美术"),
        SubjectData.Item("CodeCourseSubject_13", "音乐"),
        SubjectData.Item("CodeCourseSubject_15", "体育"),
        SubjectData.Item("CodeCourseSubject_17", "手工"),
        SubjectData.Item("CodeCourseSubject_16", "信息技术"),
        SubjectData.Item("CodeCourseSubject_19", "品德与社会"),
        SubjectData.Item("CodeCourseSubject_20", "自然"),
        SubjectData.Item("CodeCourseSubject_21", "生活"),
        SubjectData.Item("CodeCourseSubject_22", "篮球"),
        SubjectData.Item("CodeCourseSubject_23", "品德与生活"),
        SubjectData.Item("CodeCourseSubject_24", "健康"),
        SubjectData.Item("CodeCourseSubject_25", "思想品德"),
        SubjectData.Item("CodeCourseSubject_26", "心理健康"),
        SubjectData.Item("CodeCourseSubject_45", "历史与社会"),
        SubjectData.Item("CodeCourseSubject_46", "政治思品"),
        SubjectData.Item("CodeCourseSubject_47", "社会思品"),
        SubjectData.Item("32494ba59adc45c18ada229153b9d8e7", "通用技术"),
        SubjectData.Item("67c18205881011e9841e005056901a22", "综合实践"),
        SubjectData.Item("CodeCourseSubject_27", "道德与法治"),
        SubjectData.Item("CodeCourseSubject_99", "其他")
    )
    /**
     * "dev" is checked first, so a URL containing both "dev" and "test" picks CODE_Debug. The
     * chosen list itself is held here, not a copy, so init's edits and appends change that
     * built-in list.
     */
    private val subjectData =
        if(BuildConfig.BASE_URL.contains("dev")) CODE_Debug else if(BuildConfig.BASE_URL.contains("test")) CODE_TEST else CODE_RELEASE

    /**
     * Stays null until init runs, and getExternalFilesDir can also return null. When it is null,
     * init skips reading the cache.
     */
    private var cacheDir: File? = null

    fun init(context: Context) {
        cacheDir = context.getExternalFilesDir("")
        // A null directory, a missing file or a read that yields nothing all give "", which leaves
        // the built-in table as it is.
        val cacheDataStr = cacheDir?.let { readFile(File(it, "subject_cache.txt")) } ?: ""
        if (cacheDataStr.isNotEmpty()) {
            // Lines are joined without separators by readFile, so the JSON must not rely on line
            // breaks inside string values. Malformed JSON leaves the built-in table unchanged.
            val cacheData = try {
                Gson().fromJson(cacheDataStr, SubjectData::class.java)
            } catch (e: JsonParseException) {
                return
            }
            val cacheSubjects = cacheData.data
            val cacheSubjectNames = cacheSubjects.map { it.subjectName }
            // Each built-in entry whose name appears in the cache takes the cache's code, and that
            // cache entry's code is then blanked to mark it consumed. For example, a cache of {A1,
            // 语文} and {B2, 编程} sets 语文's code to A1 and leaves only 编程 to be appended. If the
            // cache repeats a name, indexOf matches only the first copy, so later copies stay
            // unconsumed.
            for (i in subjectData.indices) {
                val index = cacheSubjectNames.indexOf(subjectData[i].subjectName)
                if (index > -1) {
                    subjectData[i].subjectCode = cacheSubjects[index].subjectCode
                    cacheSubjects[index].subjectCode = ""
                }
            }
            // Entries with an empty code are skipped, whether they were consumed above or arrived
            // empty. New subjects go after 其他, so positions of the built-in entries never shift.
            // The appended objects are the parsed cache items themselves.
            cacheSubjects.forEach {
                if (it.subjectCode.isNotEmpty()) {
                    subjectData.add(it)
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until the table size.
     */
    fun getSubject(index: Int): SubjectData.Item {
        return subjectData[index]
    }

    /**
     * Builds a fresh code list on every call and returns the first position holding that code, or
     * -1 when none does.
     */
    fun getIndex(subjectCode: String): Int {
        val codes = subjectData.map { it.subjectCode }
        return codes.indexOf(subjectCode)
    }

    /**
     * Matches the first entry with that name. The range check only filters the -1 from indexOf,
     * which becomes "".
     */
    fun getSubjectCodeByName(subjectName: String): String {
        val codes = subjectData.map { it.subjectName }
        val index = codes.indexOf(subjectName)
        return if (index in 0 until codes.size) subjectData[index].subjectCode else ""
    }

    /**
     * Returns a new list in table order, so position i here names the same subject as
     * getSubject(i).
     */
    fun getSubjectNames(): List<String> {
        return subjectData.map { it.subjectName }
    }

    /**
     * Concatenates the lines with their terminators dropped, decoding with the platform default
     * charset. On an IOException it returns whatever was read before the failure, which init may
     * then fail to parse and ignore.
     */
    private fun readFile(file: File): String {
        var result = ""
        if (file.exists() && file.isFile) {
            var bufferedReader: BufferedReader? = null
            try {
                bufferedReader = BufferedReader(InputStreamReader(FileInputStream(file)))
                var line: String? = null
                while (bufferedReader.readLine().also { line = it } != null) {
                    result += line
                }
            } catch (e: IOException) {
            } finally {
                try {
                    bufferedReader?.close()
                } catch (e: IOException) {
                }
            }
        }
        return result
    }

    /**
     * Only writes the file. The in-memory table keeps its current codes until a later init reads
     * the file back. The local subjectData shadows the object's table.
     */
    fun cacheSubjectData(subjects: List<SubjectData.Item>) {
        val subjectData = SubjectData()
        subjectData.data.addAll(subjects)
        val outputFile = File(cacheDir, "subject_cache.txt")
        val subjectDataStr = Gson().toJson(subjectData)
        saveFile(outputFile, subjectDataStr)
    }

    /**
     * Any existing file is deleted before writing. Every IOException is swallowed, so callers get
     * no signal whether the write succeeded.
     */
    private fun saveFile(file: File, str: String) {
        if (file.exists()) {
            file.delete()
        }
        var writer: BufferedWriter? = null
        try {
            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file)))
            writer.write(str)
            writer.flush()
        } catch (e: IOException) {
        } finally {
            if (writer != null) {
                try {
                    writer.close()
                } catch (e: IOException) {
                }
            }
        }
    }
}
