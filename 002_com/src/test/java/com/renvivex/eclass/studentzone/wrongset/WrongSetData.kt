package com.renvivex.eclass.studentzone.wrongset

/** The lessons server store of the wrong-set tests: what a try writes (a student, one book, its chapters and questions). */
object WrongSetData {
    const val JSON = """
        {"users": [{"userId": "s1", "token": "token-s1"}],
         "wrongBooks": [{"bookId": "b1", "bookName": "七年级上册", "stageCode": "2", "subjectCode": "math", "subjectName": "数学"}],
         "wrongChapters": [
           {"value": "c1", "text": "第一章 有理数", "bookId": "b1", "subjectCode": "math", "children": [
             {"value": "c1-1", "text": "1.1 正数和负数", "bookId": "b1", "subjectCode": "math", "children": []}]},
           {"value": "c2", "text": "第二章 整式", "bookId": "b1", "subjectCode": "math", "children": []}],
         "wrongQuestions": [
           {"wrongQuestionId": "q1", "bookId": "b1", "chapterId": "c1-1", "graspStatus": 0, "flagType": 1, "taskId": "t1",
            "questionOrder": 1, "errorNote": "", "questionKnowledge": [],
            "questionDetail": {"uuid": "u1", "body": "<p>1+1=?</p>", "type": 1, "answer": "B", "explain": "",
              "options": [{"option": "A", "body": "1"}, {"option": "B", "body": "2"}]}},
           {"wrongQuestionId": "q2", "bookId": "b1", "chapterId": "c1", "graspStatus": 0, "flagType": 2, "taskId": "t1",
            "questionOrder": 2, "errorNote": "", "questionKnowledge": [],
            "questionDetail": {"uuid": "u2", "body": "<p>-3 的相反数是?</p>", "type": 1, "answer": "A", "explain": "",
              "options": [{"option": "A", "body": "3"}, {"option": "B", "body": "-3"}]}},
           {"wrongQuestionId": "q3", "bookId": "b1", "chapterId": "c1", "graspStatus": 1, "flagType": 1, "taskId": "t1",
            "questionOrder": 3, "errorNote": "", "questionKnowledge": [],
            "questionDetail": {"uuid": "u3", "body": "<p>0 是正数吗?</p>", "type": 3, "answer": "B", "explain": "",
              "options": [{"option": "A", "body": "是"}, {"option": "B", "body": "否"}]}}],
         "questionTypes": {"ERRORQUESTION": [{"uid": 1, "typeName": "概念不清"}, {"uid": 2, "typeName": "计算错误"}],
                           "OPTIMALQUESTION": [{"uid": 1, "typeName": "选择题"}]}}
    """
}
