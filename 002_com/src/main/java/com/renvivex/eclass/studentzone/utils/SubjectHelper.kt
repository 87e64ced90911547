/*
 * Keeps one shared in-memory list of subject code and name pairs and merges in a subject list
 * cached as JSON in the app's external files directory. A built-in list is picked once for the
 * environment. initialize must run before the lookups so that cached entries can overwrite codes
 * by matching subject name and append any extra subjects. The lookup methods index into that
 * shared list, so a position they return stays valid only until the list changes. saveSubjects
 * writes a caller's list to the same cache file, which the next initialize reads back.
 */
package com.renvivex.eclass.studentzone.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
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
     * The three built-in lists hold the same names in the same order and differ only in the two
     * codes that are not of the CodeCourseSubject_ form.
     */
    private val devSubjects = arrayListOf(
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

    private val testSubjects = arrayListOf(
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

    private val prodSubjects = arrayListOf(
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

    // 按服务器地址选择对应环境的科目列表
    private val subjects = if ("https://class.example//".contains("dev")) {
        // The address literal contains neither "dev" nor "test", so the prod list is selected. It
        // is used by reference, not copied, so initialize changes that list in place.
        devSubjects
    } else if ("https://class.example//".contains("test")) {
        testSubjects
    } else {
        prodSubjects
    }

    /**
     * Stays null until initialize runs. getExternalFilesDir can also return null, and then loading
     * the cache yields an empty list.
     */
    private var cacheDir: File? = null

    fun initialize(context: Context) {
        cacheDir = context.getExternalFilesDir("")
        // 加载缓存的科目
        val list = loadCachedSubjects()
        val names = list.map { it.subjectName }
        // map takes a snapshot of the names, so each index lines up with its position in subjects,
        // and nothing is added to subjects while this loop runs.
        subjects.map { it.subjectName }.onEachIndexed { index, s ->
            // 查询缓存中有没有对应的科目
            val i = names.indexOf(s)
            if (i > -1) {
                // 查到有对应的科目就替换编码
                subjects[index].subjectCode = list[i].subjectCode
                // Blanking the cached code marks the entry as used, so the loop below skips it.
                // For example, if the cache holds a known name with code X plus a new name with
                // code Y, the known subject takes X and only the new entry is appended.
                list[i].subjectCode = ""
            }
        }
        // 添加缓存中剩余的内容
        for (item in list) {
            if (item.subjectCode.isNotEmpty()) {
                // Appended items follow the built-in ones in cache order, so the built-in subjects
                // keep their indices.
                subjects.add(item)
            }
        }
    }

    fun getSubject(index: Int): SubjectData.Item {
        // An index outside 0 until subjects.size throws IndexOutOfBoundsException.
        return subjects[index]
    }

    fun indexOfSubjectCode(subjectCode: String): Int {
        // Returns the first matching position, or -1 when no subject has this code.
        return subjects.map { it.subjectCode }.indexOf(subjectCode)
    }

    fun getSubjectCodeByName(subjectName: String): String {
        val findIndex = subjects.map { it.subjectName }.indexOf(subjectName)
        // indexOf gives -1 for an unknown name, which fails the indices check, so the caller gets
        // an empty string.
        return if (findIndex in subjects.indices) {
            subjects[findIndex].subjectCode
        } else {
            ""
        }
    }

    fun getSubjectNames(): List<String> {
        return subjects.map { it.subjectName }
    }

    private fun loadCachedSubjects(): ArrayList<SubjectData.Item> {
        // Called before initialize sets the directory, this returns an empty list instead of
        // touching the disk.
        val dir = cacheDir ?: return ArrayList()
        val file = File(dir, "subject_cache.txt")
        val text = readFile(file)
        if (text.isEmpty()) {
            return ArrayList()
        }
        // Malformed JSON makes Gson throw here. It is caught and treated as an empty cache.
        val subjectData = try {
            // The text was checked above to be non-empty, because Gson returns null for empty
            // input.
            Gson().fromJson(text, SubjectData::class.java)
        } catch (e: JsonParseException) {
            return ArrayList()
        }
        // The parsed list is handed to initialize, which blanks codes in it, so it must be a fresh
        // object on every load.
        return subjectData.data
    }

    private fun readFile(file: File): String {
        var content = ""
        // A missing path or a directory yields an empty string, which the caller treats as no
        // cache.
        if (file.exists() && file.isFile) {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(FileInputStream(file)))
                while (true) {
                    val line = reader.readLine() ?: break
                    // Line breaks are dropped while joining the lines. Gson's compact output from
                    // saveSubjects contains none to lose.
                    content += line
                }
            } catch (e: IOException) {
                // 读取失败时返回已读到的内容
            } finally {
                try {
                    // Closing the outer reader also closes the wrapped stream and file. A failure
                    // to close is ignored because the content is already read.
                    reader?.close()
                } catch (e: IOException) {
                }
            }
        }
        return content
    }

    /**
     * Replaces the whole cache file but leaves the in-memory list untouched, so the saved codes
     * take effect at the next initialize.
     */
    fun saveSubjects(subjects: List<SubjectData.Item>) {
        val subjectData = SubjectData()
        subjectData.data.addAll(subjects)
        val file = File(cacheDir, "subject_cache.txt")
        writeFile(file, Gson().toJson(subjectData))
    }

    private fun writeFile(file: File, content: String) {
        if (file.exists()) {
            // The old file is removed before writing, so a failed write leaves no cache at all.
            // The next load then falls back to the built-in codes.
            file.delete()
        }
        var writer: BufferedWriter? = null
        try {
            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file)))
            writer.write(content)
            // flush pushes the buffered text to the file before close. An IOException at any step
            // is swallowed and the caller is not told.
            writer.flush()
        } catch (e: IOException) {
            // 写入失败时忽略
        } finally {
            try {
                writer?.close()
            } catch (e: IOException) {
            }
        }
    }
}
